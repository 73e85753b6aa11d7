/*
 * Writes a multipart HTTP response, one buffered part at a time, through the wrapped servlet
 * response. The constructor picks a boundary and sets the multipart content type at once, before
 * any body is written. Each part from addPart or addFinalPart writes itself out when flushed,
 * calling partBegin and then partEnd here. partsWritten_ counts the finished parts, so only the
 * first part is preceded by an opening boundary.
 */
package COM.elrolix.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class MultipartHttpResponse {
	public static enum Type { 
		REPLACE;
		
		public static final String valueOf(Type t) {
			switch (t) {
			case REPLACE: return "x-mixed-replace";
			default: throw new IllegalArgumentException("Illegal type: " + t);
			}
		}
		
		public boolean isSupported(HttpServletRequest request) {
			String sUserAgent = request.getHeader("User-Agent");
			if (sUserAgent == null) {
				return false;
			}
			
			// Only REPLACE exists, so this is true only when a User-Agent header is present and
			// does not contain "MSIE ".
			return this == REPLACE && sUserAgent.indexOf("MSIE ") == -1;
		}
	};
	
	private final HttpServletResponse response_;
	private final ArrayList<MultipartPartResponse> parts_;
	private final String boundary_;
	private int partsWritten_;
	
	public MultipartHttpResponse(HttpServletResponse response,Type type) {
		parts_ = new ArrayList<MultipartPartResponse>();
		partsWritten_ = 0;
		response_ = response; 
		// Joins the current time and the response's identity hash, both in hex; time 255 and hash
		// 16 give "MultipartBoundary_ff10".
		boundary_ = "MultipartBoundary_" + Long.toString(System.currentTimeMillis(),16).concat(Integer.toString(System.identityHashCode(response),16));
		
		setContentTypePart(type);
	}
	
	public HttpServletResponse addPart() {
		MultipartPartResponse part = new MultipartPartResponse(this,response_,false);
		return addPart(part);
	}
	
	public HttpServletResponse addFinalPart() {
		MultipartPartResponse part = new MultipartPartResponse(this,response_,true);
		return addPart(part);
	}
	
	public HttpServletResponse addPart(MultipartPartResponse part) {
		parts_.add(part);
		
		// Callers get a wrapper around the part; flushBuffer on that wrapper reaches the part,
		// which is what sends it.
		return new HttpServletResponseWrapper(part);
	}
		
	public void setContentTypePart(Type type) {
		response_.setContentType("multipart/" + Type.valueOf(type) + ";boundary=\"" + boundary_ + "\"");
	}
	
	public String getBoundary() {
		return "--" + boundary_;
	}
	
	void partBegin(MultipartPartResponse part) throws IOException {
		if (partsWritten_ == 0) {
			// opening boundary before the first part
			PrintWriter pw = response_.getWriter();
			pw.print("--" + boundary_ + "\n");
		}
	}
	
	/**
	 * The delimiter written after a part also opens the next one, so part 1 gives "--B", part 2
	 * "--B", and a final part "--B--". Parts that are never flushed are not counted.
	 */
	void partEnd(MultipartPartResponse part) throws IOException {
		PrintWriter p = response_.getWriter();
		
		p.print("\n");
		
		if (part.isLast()) {
			p.print("--" + boundary_ + "--\n");
		} else {
			p.print("--" + boundary_ + "\n");
		}
		
		++partsWritten_;
	}
}
