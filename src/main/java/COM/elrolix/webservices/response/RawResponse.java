package COM.elrolix.webservices.response;

import COM.elrolix.fmeserver.api.IFMETransformationResult;
import COM.elrolix.web.marshaling.writer.IServiceResponse;
import COM.elrolix.web.marshaling.writer.IServiceTypeSerializer;

import java.io.BufferedOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

public class RawResponse implements IServiceResponse {
  private IFMETransformationResult result_ = null;
  @Override
  public Object addChild(final String parent,
                         final String childName,
                         final Object childValue) {
    return childValue;
  }

  @Override
  public Object addChild(final Object parent,
                         final String childName,
                         final Object childValue) {
    return childValue;
  }

  @Override
  public Object addNode(final String name, final Object obj) {
    if (name.equals("fmeTransformationResult"))
      return result_ = (IFMETransformationResult)obj;
    else
      return null;
  }

  @Override
  public void mergeProperties(final Object o) throws ServiceResponseException {}

  @Override
  public void send(final HttpServletResponse resp) {
    final String respContent;
    BufferedOutputStream bos = null;
   try {
    respContent = result_ != null ? result_.getFMEServerResponse() : "";
    final StringBuilder respString = new StringBuilder(); 
    respString.append("success");
    respString.append('\u0000');
    respString.append(respContent);
    
    resp.setContentType("text/plain");
    bos = new BufferedOutputStream(resp.getOutputStream());
    bos.write(respString.toString().getBytes());
    bos.flush();
    } catch (final IOException e) {
      return;
    } finally {
      IOUtils.closeQuietly(bos);
    }
  }

  @Override
  public String getType() {
    return "raw";
  }

  @Override
  public void setStatus(final int statusCode) {
  }

  @Override
  public void reset() throws JSONException {
  }

  @Override
  public Object getNode(final String name) {
    if (name.equals("fmeTransformationResult"))
      return result_;
    else
      return null;
  }

  @Override
  public IServiceTypeSerializer getSerializer() {
    throw new UnsupportedOperationException();
  }

}
