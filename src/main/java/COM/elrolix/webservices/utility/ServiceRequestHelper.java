package COM.elrolix.webservices.utility;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.webservices.response.HTMLResponseXT;
import COM.elrolix.webservices.response.JSONResponse;
import COM.elrolix.webservices.response.ServiceResponseException;
import COM.elrolix.webservices.response.XMLResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * This class encapsulates logic for extracting the parameters inside
 * a HTTP request. It is used by services that want to use the 
 * path to a resource as a URI encoded parameter/value pair. For example
 * <pre>
 *   http://host:port/path/to/file/structure
 * </pre>
 */
public class ServiceRequestHelper implements IFMEDownloadServiceConstants
{	
	/** extension signaling that output should be formatted in XML */
	public static final String kSuffixXML = ".xml";
	/** extension signaling that output should be formatted in JSON */
	public static final String kSuffixJSON = ".json";
	/** extension signaling that output should be formatted in HTML */
	public static final String kSuffixHTML = ".html";
	
	/**
	 * Container to describe request uri 
	 */
	public static class RequestInfo
	{
		/** Pathname without extension */
		public Pather path_ = null;
		/** extension of the request */
		public String extension_ = null;
		/** what response format is the extension signaling */
		public String responseFormat_ = null;

		/**
		 * Splits a request URI into path, extension and response format. After one trailing slash
		 * is removed the URI must still contain a '/', or the substring below throws. Example:
		 * "/a/b/data.JSON" gives format "json", path "/a/b/data" and extension ".JSON".
		 */
		public RequestInfo(final String uri)
		{							
			String requestURI;
			try
			{
				// Decoding turns '+' into a space as well as decoding %XX escapes; a malformed
				// escape throws IllegalArgumentException, which this catch does not handle.
				requestURI = URLDecoder.decode(uri, "UTF-8");
			}
			catch (final UnsupportedEncodingException e)
			{
				requestURI = uri;
			}

			// Only one trailing slash is removed: "/a//" becomes "/a/", whose last segment is "/",
			// so the format is raw.
			if (requestURI.endsWith("/"))
			{
				requestURI = requestURI.substring(0, requestURI.length() - 1);
			}					
												
			// Only this copy of the last segment is lowercased, so ".JSON" and ".json" both select
			// JSON while the stored path and extension keep their case.
			final String suffix = requestURI.substring(			                				
					requestURI.lastIndexOf("/")).toLowerCase();
						
			// Only the end of the last segment is tested, so "/x.tar.json" is JSON and the path
			// keeps ".tar" as "/x.tar".
			if (suffix.endsWith(kSuffixJSON))
			{
				responseFormat_ = "json";
			}
			else if (suffix.endsWith(kSuffixXML))
			{
				responseFormat_ = "xml";
			}
			else if (suffix.endsWith(kSuffixHTML))
			{
				responseFormat_ = "html";
			}
			else // no known output format specified? return in raw format
			{
				responseFormat_ = "raw";
			}

			if (responseFormat_.equals("raw"))
			{ // raw format keeps the whole path
				// Example: "/a/file.zip" gives path "/a/file.zip" and an empty extension.
				path_ = Pather.of(requestURI);
				extension_ = "";
			}
			else
			{					
				final int lastDot = requestURI.lastIndexOf(".");
				String trimmed = requestURI.substring(0, lastDot);
				// Example: "/a/.xml" trims to "/a/" and then to "/a".
				if (trimmed.endsWith("/"))// the extension was the whole last segment
					trimmed = trimmed.substring(0, trimmed.length() - 1);
					
				// if return format is not raw, then remove the extension
				path_ = Pather.of(trimmed);					
				extension_ = requestURI.substring(lastDot);
			}		         									
		}
	}

	/**
	 * Builds the request description from the request URI.
	 * 
	 * @param request
	 * @return
	 */
	public static RequestInfo processRequest(final HttpServletRequest request)
	{		
		return new RequestInfo(request.getRequestURI());
	}
	
	/**
	 * This helper will stream the InputStream out the HTTP response of the
	 * supplied HttpServletResponse object.
	 * 
	 * @param fileName
	 * @param source
	 * @param mimetype
	 * @param servletResponse
	 * @throws FMEWebServiceException
	 */
	public static void streamResource(final String fileName, final InputStream source,
			final String mimetype, final HttpServletResponse servletResponse)
			throws FMEWebServiceException
	{		
		try
		{
			// File name, stream and response are all required; only the MIME type may be null or
			// empty, and then application/octet-stream is used.
			if (fileName == null || source == null || servletResponse == null)
			{
				throw new FMEWebServiceException("Null arguments for file name, input stream or response");
			}

			if (mimetype == null || mimetype.length() == 0)
			{
				servletResponse.setContentType("application/octet-stream");
			}
			else
			{
				servletResponse.setContentType(mimetype);
			}

			servletResponse.setStatus(HttpServletResponse.SC_OK);

			final OutputStream out = servletResponse.getOutputStream();

			int numRead = 0, numWritten = 0;
			final byte[] data = new byte[4096];
			// read returns -1 at end of stream; a read of 0 bytes just loops again.
			while ((numRead = source.read(data)) >= 0)
			{
				out.write(data, 0, numRead);
				numWritten += numRead;
			}
			
			servletResponse.setContentLength(numWritten);
			
			out.flush();
			out.close();

			source.close();
		}
		catch (final IOException e)
		{
			IOUtils.closeQuietly(source);
			throw new FMEWebServiceException(e);
		}
	}

	public static String getMIMEType(final String resourceURI)
	{
		String mimetype = null;
		// Matching is case-sensitive, so ".HTML" gets application/octet-stream; a null URI throws
		// NullPointerException.
		if (resourceURI.endsWith(".html") || resourceURI.endsWith(".htm"))
		{
			mimetype = "text/html";
		}
		else
		{
			mimetype = "application/octet-stream";
		}
		return mimetype;
	}

	public static IServiceResponse createServiceResponse(final String responseFormat, final String root) throws ServiceResponseException
	{		
		IServiceResponse serviceResponse;
		// Any format other than json or html, including "raw" from RequestInfo, gets an XML
		// response; the HTML response does not use root.
		if (responseFormat.equals("json"))
		{
			serviceResponse = new JSONResponse(root);
		}
		else if (responseFormat.equals("html"))
		{
			serviceResponse = new HTMLResponseXT(null);
		}
		else // xml
		{
			serviceResponse = new XMLResponse(root);
		}
		return serviceResponse;
	}
}
