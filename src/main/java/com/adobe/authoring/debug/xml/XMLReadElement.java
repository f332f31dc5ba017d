/*
 * Base for element readers; endElement does nothing unless overridden.
 */
package com.adobe.authoring.debug.xml;

public abstract class XMLReadElement {

  abstract public XMLReadElement readElement(ReadContext context);

  public void endElement(ReadContext context) {}

}
