package COM.elrolix.webservices.response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * A response written as an HTML page: each object a definition list of its names and values,
 * each list a bulleted list.
 */
public class HTMLResponseXT extends JSONResponse {

	private final String title;

	/**
	 * @param title the page title, or null for none
	 */
	public HTMLResponseXT(String title) {
		super(null);
		this.title = title;
	}

	@Override
	protected String getContentType() {
		return "text/html";
	}

	@Override
	protected String content() {
		StringBuilder sb = new StringBuilder("<html><head>");
		if (null != title)
			sb.append("<title>").append(XML.escape(title)).append("</title>");
		sb.append("</head><body>");
		append(sb, nodes);
		return sb.append("</body></html>").toString();
	}

	private static void append(StringBuilder sb, Object node) {
		if (node instanceof JSONObject) {
			sb.append("<dl>");
			for (String sKey : ((JSONObject) node).keySet()) {
				sb.append("<dt>").append(XML.escape(sKey)).append("</dt><dd>");
				append(sb, ((JSONObject) node).get(sKey));
				sb.append("</dd>");
			}
			sb.append("</dl>");
		} else if (node instanceof JSONArray) {
			sb.append("<ul>");
			for (Object item : (JSONArray) node) {
				sb.append("<li>");
				append(sb, item);
				sb.append("</li>");
			}
			sb.append("</ul>");
		} else {
			sb.append(XML.escape(String.valueOf(node)));
		}
	}

	@Override
	public String getType() {
		return "html";
	}
}
