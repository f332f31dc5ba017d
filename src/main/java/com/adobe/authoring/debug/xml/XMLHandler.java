package com.adobe.authoring.debug.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for BkptXMLReader. Each start tag goes to the reader of its parent element, starting
 * from the reader's defaultReadElement; the reader that call returns reads the element's children
 * (null: their content is skipped), and the parent's reader gets endElement when the element closes.
 */
public class XMLHandler extends DefaultHandler {
  private final ReadContext context = new ReadContext();
  // readers.get(i) reads the children of the element open at depth i
  private final List readers = new ArrayList();

  public XMLHandler( BkptXMLReader reader){
    readers.add( reader.defaultReadElement);
  }

  public void startElement( String uri, String localName, String qName, Attributes attributes){
    XMLReadElement parent = (XMLReadElement) readers.get( readers.size() - 1);
    XMLReadElement child = null;
    if (parent != null) {
      context.setCurrent( localName.length() > 0 ? localName : qName, attributes);
      child = parent.readElement( context);
    }
    readers.add( child);
  }

  public void endElement( String uri, String localName, String qName){
    readers.remove( readers.size() - 1);
    XMLReadElement parent = (XMLReadElement) readers.get( readers.size() - 1);
    if (parent != null) {
      context.setCurrent( localName.length() > 0 ? localName : qName, null);
      parent.endElement( context);
    }
  }

  public void clear(){
    readers.clear();
  }
}
