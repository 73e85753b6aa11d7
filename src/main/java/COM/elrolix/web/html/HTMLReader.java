package COM.elrolix.web.html;

import java.io.StringReader;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads well-formed (X)HTML markup into a dom4j Document, without namespace processing, so XHTML
 * that declares its namespace gives the same element names as HTML. Document type declarations are
 * not fetched, so an XHTML doctype needs no network; markup that is not well-formed throws
 * org.dom4j.DocumentException.
 */
public class HTMLReader extends SAXReader
{
    public HTMLReader()
    {
        setEntityResolver((sPublicId, sSystemId) -> new InputSource(new StringReader("")));
    }

    @Override
    protected void configureReader(XMLReader reader, DefaultHandler handler) throws DocumentException
    {
        super.configureReader(reader, handler);
        try
        {
            reader.setFeature("http://xml.org/sax/features/namespaces", false);
        }
        catch (SAXException ex)
        {
            throw new DocumentException(ex);
        }
    }
}
