package COM.elrolix.web.html;

import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.Node;
import org.xml.sax.InputSource;

/** An object that encapsulates an HTML property.  The original value that is passed to the
 constructor is parsed into a DOM representation where possible.  The actual data can be
 retrieved in a number of different formats, among them, as an HTML fragment string which
 will display properly within a web context. */

public class HTMLProperty
{
    /** Determines if the original input has been parsed and represented as a DOM tree.
     This is typically true if the original input is well-formed markup and
     can be used to discern whether the latter methods will return non-null or non-empty
     values.  If false, it is strongly recommended that the caller fall back on the
     original input.
     
     @return Whether or not this instance contains a parsed value. */

    public boolean isParsed() { return document_ != null; }

    /** Retrieves the body node of the parsed HTML tree or null if none. */

    private Node getNode()
    {
        // Takes the first body element anywhere in the tree. A parsed document without one gives
        // null here, so getHTML and getPlain return null even though isParsed is true.
        if (document_ != null) return document_.selectSingleNode("//body");
        return null;
    }

    /** Retrieves the value of this element in the form of an HTML fragment
     that will display properly within a web context.  The enclosing &lt;body&gt;
     tag is turned into a &lt;div&gt; tag that keeps its attributes.  For instance, if
     the HTML representation is
     "&lt;body style=&quot;color:red;&quot;&gt;This is &lt;b&gt;bold&lt;/b&gt;&lt;/body&gt;",
     the return value would be "&lt;div style=&quot;color:red;&quot;&gt;This is
     &lt;b&gt;bold&lt;/b&gt;&lt;/div&gt;".
     
     @return The HTML fragment value of this element or null if none or non-parsed. */

    public String getHTML()
    {
        Node ndBody = getNode();

        // Rewrites both the opening and the closing body tag, keeping the slash from group 1 and
        // every attribute after the tag name: "<body class=x>" becomes "<div class=x>" and
        // "</body>" becomes "</div>". The word boundary leaves longer tag names such as "<bodyx"
        // alone.
        if (ndBody != null)
            return PTN_StripBodyTag.matcher(ndBody.asXML()).replaceAll(kBodyToDivReplacement);

        return null;
    }
    
    /** Retrieves the original data as originally set in the constructor.  This is most useful
     for a debugging scenario.
     
     @return The original value. */
    
    public String getRaw() { return original_; }
    
    /** Retrieves this element as plain text, containing no HTML tags.  Tags will be stripped
     but all text will be preserved.
     
     @return Plain text value, or null if an error occurred or there wasn't a body in
        the original input. */
    
    public String getPlain()
    {
        Node ndBody = getNode();
        // Concatenates the text of all descendants and drops every tag.
        if (ndBody != null) return ndBody.getStringValue();
        
        return null;
    }
    
    /** For something useful to show in the output.
    
     @return HTML if parsed, otherwise the original property value. */
    
    public String getValue()
    {
        String sValue = getHTML();
        // Falls back to the raw input when parsing failed or no body was found.
        if (sValue == null) sValue = original_;
        
        return sValue;
    }

    /** Constructs blank html object. */

    public HTMLProperty()
    {
        document_ = null;
        original_ = null;
    }

    /** Constructs html property using any HTML that is passed in. */

    public HTMLProperty(final String sOriginal)
    {
        Document doc;
        
        try
        {
            final HTMLReader inHTML = new HTMLReader();
            doc = inHTML.read(new InputSource(new StringReader(sOriginal)));
        }
        catch (final Exception e)
        {
            // Any failure leaves the document null, including a null input rejected by
            // StringReader. The input and the exception are logged only at FINE.
            Logger.getLogger(HTMLProperty.class.getName()).log(Level.WARNING, "Failed to parse HTML description");
            Logger.getLogger(HTMLProperty.class.getName()).log(Level.FINE, sOriginal, e);
            doc = null;
        }

        document_ = doc;
        original_ = sOriginal;
    }

    /** The original value that is passed in on the constructor or null if none. */

    private final String original_;
    
    /** The DOM object that contains the parsed HTML or null if none. */

    private final Document document_;

    /** Replacement string to use when converting a body tag back to div form. */

    private static final String kBodyToDivReplacement = "<$1div";
    
    /** Matches the start of an opening or closing body tag, capturing the optional slash. */

    private static final Pattern PTN_StripBodyTag = Pattern.compile("<(\\/?)body\\b",
        Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
}
