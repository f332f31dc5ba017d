package com.adobe.authoring.debug.xml;

import org.xml.sax.Attributes;

/**
 * The element being read: what XMLHandler hands to each XMLReadElement.
 */
public class ReadContext {
  private String currentName;
  private Attributes currentAttributes;

  void setCurrent( String name, Attributes attributes){
    currentName = name;
    currentAttributes = attributes;
  }

  public String getCurrentName(){
    return currentName;
  }

  public Attributes getCurrentAttributes(){
    return currentAttributes;
  }
}
