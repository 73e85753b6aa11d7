/*
 * Reads a form post back into a Java object by handing the servlet request to a WebFormatReader.
 * The reader is configured with the serializer's properties and the CollectionWrapped dialect. The
 * constructor keeps its own reference to the request and switches the inherited serializer to that
 * same dialect, so reading and writing use one syntax. Each load call builds a fresh reader, and
 * the node name argument is never consulted.
 */
package COM.elrolix.webservices.request;

import COM.elrolix.utility.ds.Pather;
import COM.elrolix.web.marshaling.reader.WebFormatReader;
import COM.elrolix.webservices.SyntaxDialect;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class PostBackServiceRequest extends AbstractServiceRequest implements
                                IServiceRequest {
  /**
   * Kept here so that each load can re-read the request parameters. The superclass also receives
   * the request.
   */
  private final HttpServletRequest request;

  public PostBackServiceRequest(final HttpServletRequest request,
                                    final Pather path,
                                    final RequestMethod method,
                                    final Map<String,String> mapTags) {
    super(request,path,method,mapTags);
    this.request = request;
    // Matches the dialect given to each reader below, so the serializer and the readers agree on
    // collection syntax.
    serializer.setDialect(SyntaxDialect.CollectionWrapped);
  }

  @Override
  public RequestFormatType getType() {
    return RequestFormatType.FORM;
  }

  @Override
  public void loadNode(final String sNode,
                             final Object pojo) throws IntrospectionException,
                                                InvocationTargetException,
                                                IllegalAccessException,
                                                ServiceRequestException {
    // A new reader is built on every call from the current serialization properties, so property
    // changes made after construction are picked up.
    final WebFormatReader reader =
            new WebFormatReader(getSerializer().getSerializationProps(),
                                SyntaxDialect.CollectionWrapped);
    reader.transform(request,pojo);
  }

  @Override
  public void pluckInto(final String sNode,
                        final Object pojo) throws IntrospectionException,
                                           InvocationTargetException,
                                           IllegalAccessException,
                                           ServiceRequestException {
    final WebFormatReader reader =
            new WebFormatReader(getSerializer().getSerializationProps(),
                                SyntaxDialect.CollectionWrapped);
    reader.transform(request,pojo);
  }
}
