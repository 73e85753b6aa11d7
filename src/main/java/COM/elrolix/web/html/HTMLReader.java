package COM.elrolix.web.html;

import java.io.StringReader;

import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * Reads well-formed (X)HTML markup into a dom4j Document. Document type declarations are not
 * fetched, so an XHTML doctype needs no network; markup that is not well-formed throws
 * org.dom4j.DocumentException.
 */
public class HTMLReader extends SAXReader
{
    public HTMLReader()
    {
        setEntityResolver((sPublicId, sSystemId) -> new InputSource(new StringReader("")));
    }
}
