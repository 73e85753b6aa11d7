/*
 * Builds a mail message whose body is rendered by a JSP and sends it through JavaMail. Callers set
 * subject, sender and recipients, then applyJSP renders the page into the message text, then send
 * hands the message to Transport. applyJSP reads the JSP source once per path to find its
 * contentType subtype, caches it in a map shared by all instances, and then runs the page through
 * the request dispatcher into a response that captures its output. Message errors from the setters
 * and applyJSP come back as IllegalArgumentException; from send, as IOException.
 */
package COM.elrolix.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class TemplateMailer {	
	/**
	 * Captures everything the included JSP writes to getWriter in a string; other methods go to
	 * the wrapped response.
	 */
	private static class Response extends HttpServletResponseWrapper {
		private final PrintWriter writer_;
		private final StringWriter strwr_ = new StringWriter();
		
		public Response(HttpServletResponse response) {
			super(response);
			writer_ = new PrintWriter(strwr_);
		}
		

		/* (non-Javadoc)
		 * @see javax.servlet.ServletResponse#getWriter()
		 */
		public PrintWriter getWriter() throws IOException {
			return writer_;
		}
		
		/**
		 * Closes the writer, so it is meant to be read once, after the include has finished.
		 */
		public String getOutput() {
			writer_.flush();
			writer_.close();
			return strwr_.toString();
		}
	};
	
	/**
	 * Cache of the content subtype for each JSP path, shared by all instances. A cached null means
	 * the JSP was scanned and no contentType was found; containsKey tells that apart from "not yet
	 * scanned". Request threads share it, so each call is synchronized.
	 */
	private static final Map<String,String> JSP2SubType = Collections.synchronizedMap(new HashMap<String,String>());
	
	
	/**
	 * Group 1 is the subtype in a page directive's contentType; e.g. contentType="text/html;
	 * charset=UTF-8" gives "html". The match is case-insensitive.
	 */
	private static final Pattern PTN_JSP_CONTENT_TYPE_PAGE_ATTRIBUTE = Pattern.compile("<%@\\s*page.*?contentType=\"[\\w\\-]+\\/([\\w\\-]+)[;\"].*?%>",Pattern.CASE_INSENSITIVE);
	private final MimeMessage msg_;
	
	/**
	 * Creates a TemplateMailer configured from the system properties
	 */
	public TemplateMailer() {
		this(null);
	}
	
	public TemplateMailer(String sSMTP) {
		Properties props;
		if (sSMTP != null) {
			props = new Properties();
			props.put("mail.smtp.host", sSMTP);
		} else {
			props = System.getProperties();
		}
		
		// Each mailer gets a session of its own, so each keeps the host it was given.
		Session sess = Session.getInstance(props);
		msg_ = new MimeMessage(sess);
	}
	
	public void setSubject(String sSubject) {
		try {
			msg_.setSubject(sSubject);
		} catch (MessagingException e) {
			// Message failures in the setters are rethrown unchecked, with the original exception
			// as the cause.
			throw new IllegalArgumentException(e);
		}
	}
	
	public void setFrom(String sFrom) {
		try {
			msg_.setFrom(new InternetAddress(sFrom));
		} catch (AddressException e) {
			throw new IllegalArgumentException(e);
		} catch (MessagingException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	public void addRecipient(String sTo) {
		try {
			msg_.addRecipient(Message.RecipientType.TO, new InternetAddress(sTo));
		} catch (AddressException e) {
			throw new IllegalArgumentException(e);
		} catch (MessagingException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	public void applyJSP(String sJSPFile,ServletContext ctx,HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		String sSubType = null;
		
		if (!JSP2SubType.containsKey(sJSPFile)) {
			// The source is read with the platform's default charset, since only the directive's
			// ASCII text is needed.
			BufferedReader in = new BufferedReader(new InputStreamReader(ctx.getResourceAsStream(sJSPFile)));
			String s;
			StringBuffer sb = new StringBuffer();
			
			while (null != (s = in.readLine())) {
				// Lines are joined with no separator and the pattern is re-run after each one, so
				// a directive split over lines is found once its last line is read, and reading
				// stops at the first match.
				sb.append(s);
				Matcher m = PTN_JSP_CONTENT_TYPE_PAGE_ATTRIBUTE.matcher(sb.toString());
				if (m.find()) {
					sSubType = m.group(1);
					break;
				}
			}
			
			in.close();
			
			// A null is cached as well, so a JSP without a contentType is not scanned again.
			JSP2SubType.put(sJSPFile, sSubType);
		} else {
			sSubType = JSP2SubType.get(sJSPFile);
		}
		
		try {
			Response wrapper = new Response(response);
			
			request.getRequestDispatcher(sJSPFile).include(request,wrapper);
			
			// The subtype falls back to "plain" when none was found, and the charset is the one
			// the wrapped response reports.
			msg_.setText(wrapper.getOutput(),wrapper.getCharacterEncoding(),sSubType == null ? "plain" : sSubType);
		} catch (MessagingException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	public void send() throws IOException {
		try {
			Transport.send(msg_);
		} catch (MessagingException e) {
			// Only the message text of the MessagingException is carried into the IOException; the
			// cause is not attached.
			throw new IOException(e.getMessage());
		}
	}
}
