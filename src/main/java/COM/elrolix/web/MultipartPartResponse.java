/*
 * Stands in for the servlet response while one part of a multipart response is being produced.
 * Headers, content type, length and body are all held in memory; nothing reaches the client until
 * flushBuffer. flushBuffer then writes the part's own header lines and body through the shared
 * response, between the parent's partBegin and partEnd calls, and marks the part committed. Status
 * codes, errors, redirects and buffer sizing throw UnsupportedOperationException. Encoding, locale
 * and URL encoding are passed on to the underlying response.
 */
package COM.elrolix.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class MultipartPartResponse implements HttpServletResponse {
	/**
	 * Maps each header name to all its values in the order they were added; lookup is
	 * case-sensitive, so "Content-Type" and "content-type" are separate keys.
	 */
	private final Hashtable<String,String[]> headers_ = new Hashtable<String,String[]>();
	private final HashSet<Cookie> cookies_ = new HashSet<Cookie>();
	private final HttpServletResponse response_;
	private String contentType_;
	private StringWriter writer_ = new StringWriter();
	/**
	 * Every print and println goes through printWriter_, and the field is read at call time, so
	 * after resetBuffer the stream writes into the new buffer.
	 */
	private ServletOutputStream outStream = new ServletOutputStream() {
		public void print(String s) throws IOException {
			printWriter_.print(s);
		}
		
		public void print(boolean b) throws IOException {
			printWriter_.print(b);
		}
		public void print(char c) throws IOException {
			printWriter_.print(c);
		}
		public void print(int i) throws IOException {
			printWriter_.print(i);
		}
		public void print(long l) throws IOException {
			printWriter_.print(l);
		}
		
		public void print(float f) throws IOException {
			printWriter_.print(f);
		}
		
		public void print(double d) throws IOException {
			printWriter_.print(d);
		}
		
		public void println() throws IOException {
			printWriter_.println();
		}
		
		public void println(String s) throws IOException {
			printWriter_.println(s);
		}
		
		public void println(boolean b) throws IOException {
			printWriter_.println(b);
		}
		public void println(char c) throws IOException {
			printWriter_.println(c);
		}
		public void println(int i) throws IOException {
			printWriter_.println(i);
		}
		public void println(long l) throws IOException {
			printWriter_.println(l);
		}
		
		public void println(float f) throws IOException {
			printWriter_.println(f);
		}
		
		public void println(double d) throws IOException {
			printWriter_.println(d);
		}
		
		// Writes straight to writer_, bypassing printWriter_; StringWriter.write(int) stores the
		// value as one char.
		public void write(int b) throws IOException {
			writer_.write(b);
		}		
	};
	private PrintWriter printWriter_ = new PrintWriter(writer_);
	
	/**
	 * -1 means no length was set, and flushBuffer then counts the body's bytes.
	 */
	private int contentLength_ = -1;
	/**
	 * Set only once flushBuffer has written the whole part; if writing throws first, it stays
	 * false and a later flush tries again.
	 */
	private boolean isCommitted_ = false;
	private final MultipartHttpResponse parent_;
	private final boolean isLast_;
	
	private final DateFormat dateFormatter_;
	
	public MultipartPartResponse(MultipartHttpResponse parent,HttpServletResponse response,boolean isLast) {
		parent_ = parent;
		response_ = response;
		isLast_ = isLast;
		
		// Date headers use the HTTP date format, expressed in GMT.
		dateFormatter_ = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",Locale.US);
		dateFormatter_.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#addCookie(javax.servlet.http.Cookie)
	 */
	public void addCookie(Cookie cookie) {
		cookies_.add(cookie);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#containsHeader(java.lang.String)
	 */
	public boolean containsHeader(String name) {
		return headers_.containsKey(name);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#encodeURL(java.lang.String)
	 */
	public String encodeURL(String url) {
		return response_.encodeURL(url);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#encodeRedirectURL(java.lang.String)
	 */
	public String encodeRedirectURL(String url) {
		return response_.encodeRedirectURL(url);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#encodeUrl(java.lang.String)
	 */
	public String encodeUrl(String url) {
		return response_.encodeUrl(url);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#encodeRedirectUrl(java.lang.String)
	 */
	public String encodeRedirectUrl(String url) {
		return response_.encodeRedirectUrl(url);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#sendError(int, java.lang.String)
	 */
	public void sendError(int statusCode, String message) throws IOException {
		throw new UnsupportedOperationException("Cannot send error responses in multipart responses");
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#sendError(int)
	 */
	public void sendError(int statusCode) throws IOException {
		// Both sendError forms end in the two-argument one, which always throws.
		sendError(statusCode,null);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#sendRedirect(java.lang.String)
	 */
	public void sendRedirect(String location) throws IOException {
		throw new UnsupportedOperationException("Redirects not supported in multipart responses");
	}

	/**
	 * Appends by copying into an array one longer; e.g. ["a"] plus "b" gives ["a","b"]. A new name
	 * starts a one-element array.
	 */
	private void addHeaderItem(String sKey,String s) {
		if (headers_.containsKey(sKey)) {
			String[] vsOld = headers_.get(sKey); 
			String[] vsNew = new String[vsOld.length + 1];
			System.arraycopy(vsOld, 0, vsNew, 0, vsOld.length);
			vsNew[vsOld.length] = s;
			
			headers_.put(sKey,vsNew);
		} else {
			headers_.put(sKey,new String[]{s});
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#setDateHeader(java.lang.String, long)
	 */
	public void setDateHeader(String name, long date) {
		// The set* header methods replace any earlier values with a single one, while the add*
		// methods append through addHeaderItem.
		headers_.put(name,new String[]{dateFormatter_.format(new Date(date))});
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#addDateHeader(java.lang.String, long)
	 */
	public void addDateHeader(String name, long date) {
		addHeaderItem(name, dateFormatter_.format(new Date(date)));
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#setHeader(java.lang.String, java.lang.String)
	 */
	public void setHeader(String name, String value) {
		headers_.put(name,new String[]{value});
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#addHeader(java.lang.String, java.lang.String)
	 */
	public void addHeader(String name, String value) {
		addHeaderItem(name, value);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#setIntHeader(java.lang.String, int)
	 */
	public void setIntHeader(String name, int value) {
		headers_.put(name,new String[]{Integer.toString(value)});
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#addIntHeader(java.lang.String, int)
	 */
	public void addIntHeader(String name, int value) {
		addHeaderItem(name, Integer.toString(value));
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#setStatus(int)
	 */
	public void setStatus(int statusCode) {
		// Both setStatus forms end in the two-argument one, which always throws.
		setStatus(statusCode,null);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServletResponse#setStatus(int, java.lang.String)
	 */
	public void setStatus(int statusCode, String message) {
		throw new UnsupportedOperationException("HTTP Status responses not allowed in multipart response parts");
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#getCharacterEncoding()
	 */
	public String getCharacterEncoding() {
		return response_.getCharacterEncoding();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#getContentType()
	 */
	public String getContentType() {
		return contentType_;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#getOutputStream()
	 */
	public ServletOutputStream getOutputStream() throws IOException {
		return outStream;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#getWriter()
	 */
	public PrintWriter getWriter() throws IOException {
		return printWriter_;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#setCharacterEncoding(java.lang.String)
	 */
	public void setCharacterEncoding(String encoding) {
		response_.setCharacterEncoding(encoding);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#setContentLength(int)
	 */
	public void setContentLength(int length) {
		contentLength_ = length;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#setContentType(java.lang.String)
	 */
	public void setContentType(String type) {
		contentType_ = type;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#setBufferSize(int)
	 */
	public void setBufferSize(int size) {
		throw new UnsupportedOperationException("Buffer is handled internally");
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#getBufferSize()
	 */
	public int getBufferSize() {
		// The body stays in a StringWriter until the flush, so the buffer is reported as having no
		// practical limit.
		return Integer.MAX_VALUE;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#flushBuffer()
	 */
	public void flushBuffer() throws IOException {
		// A part goes out once; a later flush would write it again.
		if (isCommitted_) {
			return;
		}
		
		// The body is taken from writer_, so printWriter_ output must already be in it before its
		// length is measured.
		writer_.flush();
		
		PrintWriter out = response_.getWriter();
		
		// The parent writes the opening boundary only before the first part, so this must come
		// before this part's headers.
		parent_.partBegin(this);
		if (contentLength_ != -1) {
			out.print("Content-Length: " + contentLength_ + "\n");
		} else { 
			// Without an explicit length, this counts the bytes of the body in the response's
			// encoding. A body of "é" counts as 2 in UTF-8.
			out.print("Content-Length: " + writer_.toString().getBytes(getCharacterEncoding()).length + "\n");
		}
		out.print("Content-Type: " + contentType_ + "\n");

		// Custom headers follow in the Hashtable's iteration order, not the order they were set,
		// one line per value.
		for (Map.Entry<String, String[]> ent : headers_.entrySet()) {
			for (String sVal : ent.getValue()) {
				out.print(ent.getKey() + ": " + sVal + "\n");
			}
		}
		// The blank line ends the part's headers; the body follows unchanged.
		out.print("\n");
		out.append(writer_.getBuffer());
		
		// Writes the closing delimiter and counts the part; it must follow the body.
		parent_.partEnd(this);
		
		out.flush();
		
		isCommitted_ = true;
	}
	
	boolean isLast() {
		return isLast_;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#resetBuffer()
	 */
	public void resetBuffer() {
		// Replaces both buffers so earlier output is dropped; the writer a caller got before this
		// call still points at the old buffer.
		printWriter_ = new PrintWriter(writer_ = new StringWriter());
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#isCommitted()
	 */
	public boolean isCommitted() {
		return isCommitted_;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#reset()
	 */
	public void reset() {
		// Clears the body, headers, cookies, content type and length, but not the committed flag,
		// so a committed part still will not be written again.
		resetBuffer();
		headers_.clear();
		cookies_.clear();
		contentType_ = null;
		contentLength_ = -1;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#setLocale(java.util.Locale)
	 */
	public void setLocale(Locale loc) {
		response_.setLocale(loc);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletResponse#getLocale()
	 */
	public Locale getLocale() {
		return response_.getLocale();
	}
}
