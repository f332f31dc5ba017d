/*
 * Shared string constants for writing and escaping XML text: single punctuation and whitespace
 * characters, their entity forms, the xmlns prefix, type names such as Array and Number, and a few
 * swf names. Interface fields are implicitly public static final, so implementing classes can use
 * them without qualification.
 */
package com.adobe.authoring.debug.xml;

public interface IXMLConstants
{
   String ampersand = "&" ;
   String apostrophe = "'" ;
   String closeCurly = "}" ;
   String closeParen = ")" ;
   String closeSquare = "]" ;
   String colon = ":" ;
   String comma = "," ;
   String cr = "\r" ;
   String dot = "." ;
   String equals = "=" ;
   String emptyString = "".intern() ;
   String gt = ">";
   String hyphen = "-" ;
   String lf = "\n" ;
   String lt = "<" ;
   String openCurly = "{" ;
   String openParen = "(" ;
   String openSquare = "[" ;
      String number = "#" ;
   String percent = "%" ;
   String quote = "\"" ;
   String slash = "/" ;
   String space = " " ;
   String star = "*" ;
   String tab = "\t" ;

   // Entities.
   String entityAmpersand = "&amp;" ;
   String entityQuote = "&quot;" ;
   String entityLt = "&lt;" ;
   String entityGt = "&gt;" ;
   String entityApos = "&apos;" ;
   String entityLf = "&#xa;" ;
   String entityCr = "&#xd;" ;
   String entityTab = "&#x9;" ;

   // XML namespace.
   String xmlns = "xmlns" ;

   String sfArray = "Array";
   String sfBoolean = "Boolean";
   String sfColor = "Color";
   String sfNumber = "Number";
   String sfString = "String";

    String mx = "mx";
    String TRUE = "true";
    String FALSE = "false";
    /**
     * This reuses slash, so the separator is "/" on every platform.
     */
    String fileSeparator = slash;
    String swf          = "swf";
    String dot_swf     = ".swf";
}
