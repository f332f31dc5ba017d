/*
 * Parses an XML breakpoint list from an input stream into a map of "file:line" strings. read
 * builds a namespace-aware SAX parser with external entities disabled and passes the events to an
 * XMLHandler bound to this reader. Element readers chain together: MainReader returns BkptReader
 * at a bps element, and BkptReader keeps returning itself. BkptReader remembers the name from the
 * last fl element so it can pair that name with each following bp line. Results collect in the
 * shared breakpoints map, which getBreakpoints returns after read or doRead.
 */
package com.adobe.authoring.debug.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BkptXMLReader {
  private InputStream stream;
  /**
   * Each key and its value are the same "file:line" string, so a breakpoint listed twice is stored
   * only once.
   */
  private Map breakpoints = new HashMap();


  XMLReadElement defaultReadElement = new MainReader();

  private BkptReader bkptReader = new BkptReader();

  public BkptXMLReader(InputStream stream) {
    this.stream = stream;
  }

  public void doRead() {
    try {
      read();
    } catch (IOException ex) {
      // TODO inform user
    } catch (ParserConfigurationException ex) {
      // TODO inform user
    } catch (SAXException ex) {
      // TODO inform user
    }
  }

  public void read() throws IOException, ParserConfigurationException, SAXException{

    // A null stream returns without parsing and leaves the map empty.
    if (stream == null) return;

    XMLHandler handler = new XMLHandler(this);
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    // do not resolve external entities
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser parser = factory.newSAXParser();
    parser.parse(stream, handler);
    handler.clear();
  }

  public Map getBreakpoints() {
    return breakpoints;
  }

  class MainReader extends XMLReadElement {
    public XMLReadElement readElement( ReadContext context){
      String current = context.getCurrentName();

      // Only a bps element leads on to breakpoint reading; any other name gets null.
      if ("bps".equals( current)) {
        return bkptReader;
      }
      return null;
    }
  }

  // <fl n="file"> elements hold <bp l="line"> elements; each breakpoint is stored as "file:line"
  class BkptReader extends XMLReadElement {
    /**
     * The name is kept across calls so each bp uses the file from the most recent fl, e.g. fl
     * n="a.as" followed by bp l="12" stores "a.as:12".
     */
    private String name;
    private String lineNo;

    public XMLReadElement readElement( ReadContext context){
      String current = context.getCurrentName();

      if ("fl".equals( current)){
         Attributes attrib = context.getCurrentAttributes();
         name= readAttribute( "n", attrib, true);

      } else if ("bp".equals( current)){
         Attributes attrib = context.getCurrentAttributes();
         lineNo= readAttribute( "l", attrib, true);
         String bkptStr = new StringBuffer().append(name).append(":").append(lineNo).toString();
         breakpoints.put(bkptStr,bkptStr);
      }
      // Returning this keeps the same reader, and its remembered file name, for all nested
      // elements.
      return this;
    }

  }

  /**
   * Gives null when the attribute is absent, which the numeric helpers below check for.
   */
  public static String readAttribute( String name, Attributes attributes, boolean required){

      String val = attributes.getValue( name);

     return val;
  }

  public static Long readAttributeLong(String name, Attributes attributes, boolean required){
     Long val=null;
     String str = readAttribute( name, attributes, required);
     if( str != null){
       // A non-numeric value makes the Long constructor throw NumberFormatException.
       val = new Long( str);
     }
     return val;
  }

  public static Double readAttributeDouble( String name, Attributes attributes, boolean required){
    Double val=null;
     String str = readAttribute( name, attributes, required);
     if( str != null){
       val = new Double( str);
     }
     return val;
    }

 public static int readAttributeInt(String name, Attributes attributes, boolean required){
   // An int cannot be null, so -1 is returned when the attribute is missing.
   int val = -1;
   String str = readAttribute( name, attributes, required);
   if( str != null){
     val = Integer.parseInt( str);
   }
   return val;
 }

}
