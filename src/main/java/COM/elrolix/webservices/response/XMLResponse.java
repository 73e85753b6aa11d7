package COM.elrolix.webservices.response;

import COM.elrolix.webservices.SyntaxDialect;

import org.json.XML;

/**
 * A response written as an XML document whose root element holds an element for each node. A
 * list becomes repeated elements, and a collection property its items wrapped under the
 * property's element, so that the document reads back into the same objects.
 */
public class XMLResponse extends JSONResponse {

	public XMLResponse(String root) {
		super(root);
		serializer.setDialect(SyntaxDialect.CollectionWrapped);
	}

	@Override
	protected String getContentType() {
		return "text/xml";
	}

	@Override
	protected String content() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + XML.toString(nodes, root);
	}

	@Override
	public String getType() {
		return "xml";
	}
}
