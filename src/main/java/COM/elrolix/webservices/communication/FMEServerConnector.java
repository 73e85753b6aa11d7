package COM.elrolix.webservices.communication;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.FMEServerTCPIPChannel;
import COM.elrolix.fmeserver.api.IFMEServerConnectionInfo;
import COM.elrolix.fmeserver.api.IFMEServerMessageConstants;
import COM.elrolix.fmeserver.api.IFMEServerRequestMessage;
import COM.elrolix.fmeserver.api.IFMEServerResponseMessage;
import COM.elrolix.fmeserver.api.management.security.FMEUserToken;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc FMEServerConnector.  Provides methods to interact with FME Server via the Java API.
 * 
 */
public class FMEServerConnector implements IFMEServerMessageConstants
{

  private FMEServerTCPIPChannel channel_;

  private static final Pattern PTN_BASIC  = Pattern.compile("^([^:]*):(.*)$");

  public static final String kFME_SoapMsgDelimPtn = "\\[delim\\]";

  private FMEServerTCPIPChannelPool channelPool_ = null;

  /**
   * @desc Constructor of FMEServerConnector
   * @param  channelPool Connection pool which is used to get connection channel to FME Server
   * @param  connectionInfo Connection information
   * @param  directives Additional special directives
   * @throws FMEServerException  connection to FME Server fails
   * @tag possible errors and exceptions
   */
  public FMEServerConnector(FMEServerTCPIPChannelPool channelPool,
	IFMEServerConnectionInfo connectionInfo, Map<String, String> directives)
	  throws FMEServerException
  {

    channelPool_ = channelPool;
    channel_ = ( FMEServerTCPIPChannel ) ( channelPool_
                                             .checkOut(connectionInfo,
                                                       directives) );
  }

  /**
   * @desc  Disconnect from server and clean up channel resource
   */
  public void disconnect()
  {

    if (channelPool_ != null && channel_ != null)
    {
      channelPool_.checkIn(channel_);
    }
  }

  /**
   * @desc  send a general FME Server request to the server, which should be supported by FME Server JAVA API.
   * @param  message Request message which should be support by FME Server JAVA API.
   * @return  Response message as a string
   */
  public String sendRequest(IFMEServerRequestMessage message)
  {

    StringBuilder outputBuffer = new StringBuilder();
    IFMEServerResponseMessage response = null;
    try
    {
      response = channel_.genericRequest(message);
      outputBuffer.append("SUCCESS");
      outputBuffer.append("\0");
      outputBuffer.append(response.getString());
    }
    catch (FMEServerException e)
    {
      outputBuffer.append("ERROR");
      outputBuffer.append("\0");
      outputBuffer.append(channel_.getLastRawError());
    }
    return outputBuffer.toString();
  }

  /**
   * @desc  Checks whether or not a service has been registered with a workspace from a repository.
   * @param  repositoryName Name of repository 
   * @param  workspaceName Name of workspace to which service may be registered
   * @param  serviceName Name of service
   * @return  Result in string
   * @tag repository
   */
  public String workspaceServceExists(String repositoryName,
                                    String workspaceName, String serviceName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (serviceName != null && repositoryName != null && workspaceName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_WORKSPACESERVICEEXISTS");

      // append parameters
      request.appendString("repositoryName", repositoryName);
      request.appendString("workspaceName", workspaceName);
      request.appendString("serviceName", serviceName);

    }
    else
    {
      throw new FMEWebServiceException(
                                       "Null Parameters");
    }

    // send the message
    output = sendRequest(request);
    return output;
  }

  /**
   * @desc  Add specified FME Server repository
   * @param  repositoryName Name of repository 
   * @param  description Description of repository
   * @return  Description of the result in string
   * @tag repository
   */
  public String addRepository(String repositoryName, String description)
      throws Exception
  {
    StringBuilder repoXML = null;
    IFMEServerRequestMessage request = null;

    String output = "";

    if (repositoryName == null)
    {

      throw new FMEWebServiceException("Null Parameters");

    }

    // validate description and set default value
    if (description == null)
    {
      description = "";
    }

    // construct the repositoryXML string
    repoXML = new StringBuilder();
    repoXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    repoXML.append("<");
    repoXML.append("REP_ADD_REPOSITORY");
    repoXML.append(">");
    repoXML.append("<REPOSITORY name=\"");
    repoXML.append(escapeXmlAttribute(repositoryName));
    repoXML.append("\" description=\"");
    repoXML.append(escapeXmlAttribute(description));
    repoXML.append("\" />");
    repoXML.append("</");
    repoXML.append("REP_ADD_REPOSITORY");
    repoXML.append(">");

    // construct a request message for the designated request.
    request = channel_.createRequestMessage("REP_ADD_REPOSITORY");
    // append parameter
    request.appendString("repositoryObject", repoXML.toString());

    // send the message
    output = sendRequest(request);
    return output;
  }

  /**
   * @desc  Adds (registers) a service with the FME Server Repository.
   * @param  serviceName Internal service name.      
   * @param  displayName Short, user-friendly name for the service.  The brief description 
   * is used by the FME client when displaying a list of services.
   * @param  description Long description for the service.
   * @param  urlPattern Pattern that to describe how the URL generated should be constructed.  
   * There are certain rules that should be followed when specifying the 
   * url_pattern parameter.  These rules are described in detail in the FME Server 
   * Data Interoperability Extension Developer's Guide.
   * @param  isEnabled yFlag specifying whether or not the service is currently enabled.  
   * Newly added services are enabled by default.
   * @param  isWorkspaceRegAllowed  Flag specifying whether or not workspace registration is 
   * allowed by default.  Set to 'Y' (for enabled) or 'N' (for disabled).
   * @param  isCustomFormatRegAllowed  Flag specifying whether or not custom format registration 
   * is allowed by default.  Set to 'Y' (for enabled) or 'N' (for disabled).
   * @param  isCustomTransformerRegAllowed Flag specifying whether or not custom transformer 
   * registration is allowed by default.  Set to 'Y' (for enabled) or 'N' (for disabled).
   * @param  isTemplateRegAllowed Flag specifying whether or not template registration is allowed by 
   * default.  Set to 'Y' (for enabled) or 'N' (for disabled). 
   * @return  Result in string
   * @tag repository
   */
  public String addService(String serviceName,
                             String displayName,
                             String description,
                             String urlPattern,
                             String isEnabled,
                             String isWorkspaceRegAllowed,
                             String isCustomFormatRegAllowed,
                             String isCustomTransformerRegAllowed, 
                             String isTemplateRegAllowed
                             ) throws Exception
  {
    StringBuilder service = null;
    IFMEServerRequestMessage request = null;

    String output = "";

    if (serviceName != null && displayName != null && urlPattern != null)
    {
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // validate description input and set default values
    if (description == null)
    {
      description = "";
    }

    // construct the serviceXML string
    service = new StringBuilder();
    service.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    service.append("<");
    service.append("REP_ADD_SERVICE");
    service.append(">");

    // populate parameters
    service.append("<SERVICE name=\"");
    service.append(escapeXmlAttribute(serviceName));
    service.append("\" display_name=\"");
    service.append(escapeXmlAttribute(displayName));
    service.append("\" description=\"");
    service.append(escapeXmlAttribute(description));
    service.append("\" url_pattern=\"");
    service.append(escapeXmlAttribute(urlPattern));
    service.append("\" is_enabled=\"");
    service.append(escapeXmlAttribute(isEnabled));
    service.append("\" is_workspace_reg_allowed=\"");
    service.append(escapeXmlAttribute(isWorkspaceRegAllowed));
    service.append("\" is_customformat_reg_allowed=\"");
    service.append(escapeXmlAttribute(isCustomFormatRegAllowed));
    service.append("\" is_customtransform_reg_allowed=\"");
    service.append(escapeXmlAttribute(isCustomTransformerRegAllowed));
    service.append("\" is_template_reg_allowed=\"");
    service.append(escapeXmlAttribute(isTemplateRegAllowed));
    service.append("\" />");

    service.append("</");
    service.append("REP_ADD_SERVICE");
    service.append(">");

    // construct a request message for the designated request.
    request = channel_.createRequestMessage("REP_ADD_SERVICE");
    // append parameter
    request.appendString("serviceObject", service.toString());

    // send the message
    output = sendRequest(request);
    return output;
  }

  /**
   * @desc   Deregisters a workspace service from a parameterized workspace
   * in the repository.
   * @param  repositoryName Name of repository 
   * @param  workspaceName Name of workspace
   * @param  serviceName Name of service
   * @return  Result in string
   * @tag repository
   */
  public String deregisterWorkspaceService(String repositoryName,
                                          String workspaceName,
                                          String serviceName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (repositoryName != null &&
        workspaceName != null &&
        serviceName != null)
    {
      request = channel_.createRequestMessage("REP_DEREGISTER_WORKSPACESERVICE");
      request.appendString("repositoryName", repositoryName);
      request.appendString("workspaceName", workspaceName);
      request.appendString("serviceName", serviceName);
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    output = sendRequest(request);
    return output;
  }

  /**
   * @desc  Gets data for a custom format.
   * @param  repositoryName Name of repository 
   * @param  formatName Name of custom format 
   * @return  Result in string
   * @tag repository
   */
  public String getCustomFormat(String repositoryName, String formatName)
      throws Exception
  {

    IFMEServerRequestMessage request = null;
    String output = "";

    if (repositoryName != null &&
        formatName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_GET_CUSTOMFORMATVIEW");

      // append parameters
      request.appendString("repositoryName", repositoryName);
      request.appendString("customFormatName", formatName);
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;

  }

  /**
   * @desc  Retrieves information for all custom formats in the repository.
   * @param  repositoryName Name of repository 
   * @param  directives Directives
   * @return  Result in string
   * @tag repository
   */
  public String getCustomFormats(String repositoryName, String directives)
      throws Exception
  {

    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (repositoryName == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_GET_CUSTOMFORMATSVIEW");

    // append parameters
    request.appendString("repositoryName", repositoryName);

    // parse the directives
    ArrayList<String> directiveArray = new ArrayList<String>();
    parseKeyValuePairs(directives, directiveArray);
    request.appendKeywordValuePairs(directiveArray);

    // send the message
    output = sendRequest(request);

    return output;

  }

  /**
   * @desc  Get the definition for a parameterized custom transformer
   * in the repository.
   * @param  repositoryName Name of repository 
   * @param  transformerName Name of custom transformer
   * @return  Result in string
   * @tag repository
   */
  public String getCustomTransformer(String repositoryName,
                                    String transformerName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (repositoryName != null &&
        transformerName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_GET_CUSTOMTRANSFORMERVIEW");

      // append parameters
      request.appendString("repositoryName", repositoryName);
      request.appendString("customTransformerName", transformerName);
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Gets information for all custom transformers in the repository.
   * @param  repositoryName Name of repository
   * @param  directives Directives
   * @return  Result in string
   * @tag repository
   */
  public String getCustomTransformers(String repositoryName, String directives)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (repositoryName == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_GET_CUSTOMTRANSFORMERSVIEW");

    // append parameters
    request.appendString("repositoryName", repositoryName);

    // parse the directives
    ArrayList<String> directiveArray = new ArrayList<String>();
    parseKeyValuePairs(directives, directiveArray);
    request.appendKeywordValuePairs(directiveArray);

    // send the message
    output = sendRequest(request);

    return output;

  }

  /**
   * @desc Obtains a list of all repositories in FME Server.
   * @param  directives Directives
   * @return  Result in string
   * @tag repository
   */
  public String getRepositories(String directives)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_GET_REPOSITORIES");

    // parse the directives
    ArrayList<String> directiveArray = new ArrayList<String>();
    parseKeyValuePairs(directives, directiveArray);
    request.appendKeywordValuePairs(directiveArray);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Gets the definition for a repository in FME Server.
   * @param  repositoryName Name of repository
   * @return  Result in string
   * @tag repository
   */
  public String getRepository(String repositoryName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (repositoryName == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_GET_REPOSITORY");

    // append parameter
    request.appendString("repositoryName", repositoryName);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Gets information about a parameterized service.
   * @param  serviceName Name of Service
   * @return  Result in string
   * @tag repository
   */
  public String getService(String serviceName) throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (serviceName == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_GET_SERVICE");

    // append parameter
    request.appendString("serviceName", serviceName);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Gets information for all services in the repository.
   * @param  directives Directives
   * @return  Result in string
   * @tag repository
   */

  public String getServices(String directives) throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_GET_SERVICES");

    // parse the directives
    ArrayList<String> directiveArray = new ArrayList<String>();
    parseKeyValuePairs(directives, directiveArray);
    request.appendKeywordValuePairs(directiveArray);

    // send the message
    output = sendRequest(request);

    return output;

  }

  /**
   * @desc  Gets information about a parameterized workspace.
   * @param  repositoryName Name of repository
   * @param  workspaceName Name of workspace
   * @return  Result in string
   * @tag repository
   */
  public String getWorkspace(String repositoryName, String workspaceName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (repositoryName != null &&
        workspaceName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_GET_WORKSPACEVIEW");

      // append parameters
      request.appendString("repositoryName", repositoryName);
      request.appendString("workspaceName", workspaceName);
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Retrieves information for all workspaces in the repository.
   * @param  repositoryName Name of repository
   * @param  directives Directives
   * @return  Result in string
   * @tag repository
   */
  public String getWorkspaces(String repositoryName, String directives)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (repositoryName == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_GET_WORKSPACESVIEW");

    // append parameters
    request.appendString("repositoryName", repositoryName);

    // parse the directives
    ArrayList<String> directiveArray = new ArrayList<String>();
    parseKeyValuePairs(directives, directiveArray);
    request.appendKeywordValuePairs(directiveArray);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Gets the list of services registered for each parameterized workspace.
   * @param  repositoryName Name of repository
   * @param  directives Directives
   * @return  Result in string
   * @tag repository
   */
  public String getWorkspaceServices(String repositoryName, String directives)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (repositoryName == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_GET_WORKSPACESERVICES");

    // append parameters
    request.appendString("repositoryName", repositoryName);

    // parse the directives
    ArrayList<String> directiveArray = new ArrayList<String>();
    parseKeyValuePairs(directives, directiveArray);
    request.appendKeywordValuePairs(directiveArray);

    // send the message
    output = sendRequest(request);

    return output;

  }

  /**
   * @desc  Gets summary information for all workspaces in the parameterized repository.
   * @param  repositoryName Name of repository
   * @param  directives Directives
   * @return  Result in string
   * @tag repository
   */

  public String getWorkspaceSummaries(String repositoryName, String directives)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (repositoryName == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_GET_WORKSPACESUMMARIESVIEW");

    // append parameters
    request.appendString("repositoryName", repositoryName);

    // parse the directives
    ArrayList<String> directiveArray = new ArrayList<String>();
    parseKeyValuePairs(directives, directiveArray);
    request.appendKeywordValuePairs(directiveArray);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Checks whether or not an element has been added to a parameterized repository.
   * @param  repositoryName Name of repository
   * @param  itemName Name of item to check
   * @return  Result in string
   * @tag repository
   */

  public String itemExists(String repositoryName, String itemName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (repositoryName != null &&
        itemName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_ITEMEXISTS");

      // append parameters
      request.appendString("repositoryName", repositoryName);
      request.appendString("itemName", itemName);
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Deletes an item from a repository in FME Server.
   * @param  repositoryName Name of repository
   * @param  itemName Name of item to be deleted
   * @return  Result in string
   * @tag repository
   */

  public String removeItem(String repositoryName, String itemName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (repositoryName != null &&
        itemName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_REMOVE_ITEM");

      // append parameters
      request.appendString("repositoryName", repositoryName);
      request.appendString("itemName", itemName);
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Register service 
   * @param  repositoryName Name of repository
   * @param  workspaceName Name of workspace
   * @param  serviceName Name of service
   * @return  Result in string
   * @tag repository
   */
  public String registerWorkspaceService(String repositoryName,
                                        String workspaceName, String serviceName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (repositoryName != null &&
        workspaceName != null &&
        serviceName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_REGISTER_WORKSPACESERVICE");

      // append parameters
      request.appendString("repositoryName", repositoryName);
      request.appendString("workspaceName", workspaceName);
      request.appendString("serviceName", serviceName);
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);
    return output;
  }

  /**
   * @desc  Deletes a repository from FME Server.
   * @param  repositoryName Name of repository
   * @return  Result in string
   * @tag repository
   */

  public String removeRepository(String repositoryName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (repositoryName == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_REMOVE_REPOSITORY");

    // append parameter
    request.appendString("repositoryName", repositoryName);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Deletes a service from the FME Server Repository.
   * @param  serviceName Name of service
   * @return  Result in string
   * @tag repository
   */

  public String removeService(String serviceName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (serviceName == null)
    {
      {
        throw new FMEWebServiceException("Null Parameters");
      }
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_REMOVE_SERVICE");

    // append parameter
    request.appendString("serviceName", serviceName);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Checks whether or not a parameterized repository exists in FME Server.
   * @param  repositoryName Name of repository
   * @return  Result in string
   * @tag repository
   */

  public String repositoryExists(String repositoryName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (repositoryName == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_REPOSITORYEXISTS");

    // append parameter
    request.appendString("repositoryName", repositoryName);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Checks whether or not a service exists with the repository.
   * @param  serviceName Name of service
   * @return  Result in string
   * @tag repository
   */

  public String serviceExists(String serviceName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (serviceName == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_SERVICEEXISTS");

    // append parameter
    request.appendString("serviceName", serviceName);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Modifies (updates) the properties of a service that has already been added 
   * to the FME Server Repository.
   * @param  serviceName Name of service
   * @param  displayName Display name of the service    
   * @param  description Description of the serivce
   * @param  urlPattern URL pattern of the serivce
   * @param  isEnabled yFlag specifying whether or not the service is currently enabled.  
   * Newly added services are enabled by default.
   * @param  isWorkspaceRegAllowed  Flag specifying whether or not workspace registration is 
   * allowed by default.  Set to 'Y' (for enabled) or 'N' (for disabled).
   * @param  isCustomFormatRegAllowed  Flag specifying whether or not custom format registration 
   * is allowed by default.  Set to 'Y' (for enabled) or 'N' (for disabled).
   * @param  isCustomTransformerRegAllowed Flag specifying whether or not custom transformer 
   * registration is allowed by default.  Set to 'Y' (for enabled) or 'N' (for disabled).
   * @param  isTemplateRegAllowed Flag specifying whether or not template registration is allowed by 
   * default.  Set to 'Y' (for enabled) or 'N' (for disabled). 
   * @return  Result in string
   * @tag repository
   */

  public String updateService(String serviceName,
                            String displayName,
                            String description,
                            String urlPattern,
                            String isEnabled,
                            String isWorkspaceRegAllowed,
                            String isCustomFormatRegAllowed,
                            String isCustomTransformerRegAllowed,
                            String isTemplateRegAllowed)
      throws Exception
  {
    StringBuilder service = null;
    IFMEServerRequestMessage request = null;
    String output = "";

    if (serviceName != null &&
        displayName != null &&
        urlPattern != null)
    {
      // validate parameters and set default values
      if (description == null)
      {
        description = "";
      }

      // construct the serviceXML string
      service = new StringBuilder();
      service.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      service.append("<");
      service.append("REP_ADD_SERVICE");
      service.append(">");

      // propulate parameters
      service.append("<SERVICE name=\"");
      service.append(escapeXmlAttribute(serviceName));
      service.append("\" display_name=\"");
      service.append(escapeXmlAttribute(displayName));
      service.append("\" description=\"");
      service.append(escapeXmlAttribute(description));
      service.append("\" url_pattern=\"");
      service.append(escapeXmlAttribute(urlPattern));
      service.append("\" is_enabled=\"");
      service.append(escapeXmlAttribute(isEnabled));
      service.append("\" is_workspace_reg_allowed=\"");
      service.append(escapeXmlAttribute(isWorkspaceRegAllowed));
      service.append("\" is_customformat_reg_allowed=\"");
      service.append(escapeXmlAttribute(isCustomFormatRegAllowed));
      service.append("\" is_customtransform_reg_allowed=\"");
      service.append(escapeXmlAttribute(isCustomTransformerRegAllowed));
      service.append("\" is_template_reg_allowed=\"");
      service.append(escapeXmlAttribute(isTemplateRegAllowed));
      service.append("\" />");

      service.append("</");
      service.append("REP_ADD_SERVICE");
      service.append(">");

      // construct a request message for the designated request.
      request = channel_.createRequestMessage("REP_UPDATE_SERVICE");
      // append parameter
      request.appendString("serviceObject", service.toString());

    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the messagea
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Gets a list of items that have been registered with a service.
   * @param  serviceName Name of service
   * @param  itemType Type of item
   * @return  Result in string
   * @tag repository
   */

  public String getRegisteredItems(String serviceName, String itemType)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (serviceName != null &&
        itemType != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_GET_REGISTEREDITEMS");

      // append parameters
      request.appendString("serviceName", serviceName);
      request.appendString("itemType", itemType);
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Retrieves the results from an existing FME Server job .
   * @param  jobID ID of job
   * @return  Result in string
   * @tag jobControl
   */

  public String getJobResult(String jobID)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (jobID == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("GET_JOB_RESULT_STRING");

    // append parameter
    request.appendString("jobID", jobID);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  Aborts an FME Server job.
   * @param  jobID ID of job
   * @return  Result in string
   * @tag jobControl
   */

  public String abortJob(String jobID)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (jobID == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }
    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("ABORT_JOB_REQUEST");

    // append parameter
    request.appendString("jobID", String.valueOf(jobID));

    // send the message
    output = sendRequest(request);

    return output;
  }

  private static String escapeXmlAttribute(String value)
  {
    if (value == null)
    {
      return "";
    }
    StringBuilder escaped = new StringBuilder(value.length());
    for (char c : value.toCharArray())
    {
      switch (c)
      {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&apos;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  private String quotifyString(String input)
  {
    if (input == null)
    {
      return "";
    }
    
    // add a leading or trailing quote only where it is missing.
    final String doubleQuote = "\"";
    if (!input.startsWith(doubleQuote))
    {
      input = doubleQuote+input;
    }
    if (!input.endsWith(doubleQuote))
    {
      input += doubleQuote;
    }
    return input;
  }

 
  
  /**
   * @desc Generate a transaction request
   * @param repositoryName repo name
   * @param workspaceName workspace name
   * @param subsection sub section
   * @param publishedParameters parameter map
   * @param fmeEngineDirectives directive map
   * @return request message back
   */
  private IFMEServerRequestMessage generateTransactionRequest(String repositoryName,
                                                              String workspaceName,
                                                              String subsection,
                                                              Map<String, String> publishedParameters,
                                                              Map<String, String> fmeEngineDirectives)
  {
    subsection = subsection.trim();
    workspaceName = workspaceName.trim();
    repositoryName = repositoryName.trim();
    
    // workspace path has the format: repository/<workspace without extension>/<workspace>
    String workspacePath = repositoryName+ "/" + 
                           workspaceName.substring(0, workspaceName.lastIndexOf('.')) + 
                           "/" + 
                           workspaceName;
    
    // request will receive all of the necessary parameters to process
    // the workspace definition
    StringBuilder request = new StringBuilder();
    
    request.append(quotifyString(workspacePath));

    // append PublishedParameter
    for (Map.Entry<String, String> param : publishedParameters.entrySet())
    {
      request.append(" --");
      request.append(param.getKey());
      request.append(" ");
      request.append(quotifyString(param.getValue()));
    }

    // append FMEEngineDirectives
    for (Map.Entry<String, String> directive : fmeEngineDirectives.entrySet())
    {
      request.append(" -");
      request.append(directive.getKey());
      request.append(" ");
      request.append(quotifyString(directive.getValue()));
    }

    // construct a request message for the designated request.
    IFMEServerRequestMessage requestMessage = channel_
                                                  .createRequestMessage("JOB_REQUEST");
    
    
    requestMessage.appendString("keyword",
                                subsection);
    requestMessage.appendString("request", 
                                request.toString().trim());
    
    return requestMessage;
    
  }

  /**
   * @desc Obtains the contents of a resource in a repository item.
   * @param repositoryName repo name
   * @param itemName order should be workspace name
   * @param resourceName resource name
   * @return String xml back
   */
  public String getResourceView(String repositoryName,
                                String itemName, String resourceName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (repositoryName != null &&
        itemName != null &&
        resourceName != null)
    {

      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_GET_ITEMRESOURCEVIEW");

      // append parameters
      request.appendString("repositoryName", repositoryName);
      request.appendString("itemName", itemName);
      request.appendString("resourceName", resourceName);

    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc Obtains a list of resources belonging to an item in a repository.
   * @param repositoryName repo name
   * @param itemName order should be workspace name
   * @param  directives directives
   * @return String xml back
   */
  public String getResourcesView(String repositoryName,
                                String itemName, String directives)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (repositoryName != null &&
        itemName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_GET_ITEMRESOURCESVIEW");

      // append parameters
      request.appendString("repositoryName", repositoryName);
      request.appendString("itemName", itemName);

      // parse the directives
      ArrayList<String> directiveArray = new ArrayList<String>();
      parseKeyValuePairs(directives, directiveArray);
      request.appendKeywordValuePairs(directiveArray);

    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;

  }

  /**
   * @desc  Removes a resource from a repository item.
   * @param  repositoryName Name of repository
   * @param  itemName Name of item
   * @param  resourceName Name of resource
   * @return  Result in string
   * @tag repository
   */
  public String removeResource(String repositoryName,
                             String itemName, String resourceName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (repositoryName != null &&
        itemName != null &&
        resourceName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_REMOVE_ITEMRESOURCE");

      // append parameters
      request.appendString("repositoryName", repositoryName);
      request.appendString("itemName", itemName);
      request.appendString("resourceName", resourceName);

    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc  checks whether or not a parameterized resource has been added 
   * to a parameterized item in a repository.
   * @param  repositoryName Name of repository
   * @param  itemName Name of item
   * @param  resourceName Name of resource
   * @return  Result in string
   * @tag repository
   */
  public String resourceExists(String repositoryName,
                             String itemName, String resourceName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (repositoryName != null &&
        itemName != null &&
        resourceName != null)
    {

      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_ITEMRESOURCEEXISTS");

      // append parameters
      request.appendString("repositoryName", repositoryName);
      request.appendString("itemName", itemName);
      request.appendString("resourceName", resourceName);

    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc Retrieves the repository, name, type, and service associations of all items within the 
   * current repositories.
   * @param  enableFilter Flag to filter results. Specify 'Y' to use filter or 'N' for no filter.
   * @return  String in xml form
   * @tag repository
   */
  public String getGlobalAllItems(String enableFilter)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (enableFilter == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_GLOBAL_GET_ALL_ITEMS");

    // append parameter
    request.appendString("enableFilter", enableFilter);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc Connect to server and initialize the session
   * @param connectionInfo connection information
   * @param credentialType connection credential type
   * @return  String 
   * @tag utlity
   */
  public String sessionInit(String connectionInfo, String credentialType)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    request = channel_.createRequestMessage("SERVER_SESSION_INIT");

    if (credentialType.equals("TOKEN"))
    {
      request.appendString("userToken", connectionInfo);
    }
    else if (credentialType.equals("USERID_PASSWORD"))
    {
      String userID;
      String password;
      // connection information has the form "userID:password"
      Matcher m = PTN_BASIC.matcher(connectionInfo);
      if (!m.find())
      {
        throw new FMEWebServiceException(
                                         "Invalid format of user ID and password.");
      }
      else
      {
        userID = m.group(1);
        password = m.group(2);
        request.appendString("userID", userID);
        request.appendString("userPassword", password);
      }
    }
    else
    {
      throw new FMEWebServiceException("Unsupported credential type.");
    }
    return sendRequest(request);
  }

  /**
   * @desc Determines if a job log file exists on FME Server
   * @param  jobID ID of job
   * @return  Result in string
   * @tag jobControl
   */
  public String logFileExists(String jobID)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (jobID == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }
    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("LOG_FILEEXISTS");

    // append parameter
    request.appendString("jobID", jobID);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc Get session property
   * @param propName property name
   * @return  String 
   * @tag jobControl
   */
  public String sessionGetProperty(String propName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (propName == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }
    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("SERVER_SESSION_GET_PROP");

    // append parameter
    request.appendString("sessionPropName", propName);

    // send the message
    output = sendRequest(request);

    return output;

  }

  /**
   * @desc Registers an item with a service.
   * @param  serviceName Name of service
   * @param  repositoryName Name of repository
   * @param  itemName Name of item
   * @return  Result in string
   * @tag repository
   */

  public String registerItem(String serviceName,
                           String repositoryName,
                           String itemName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (serviceName != null &&
        repositoryName != null &&
        itemName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_REGISTERITEM");

      // append parameters
      request.appendString("serviceName", serviceName);
      request.appendString("repositoryName", repositoryName);
      request.appendString("itemName", itemName);
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }
    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc Deregisters an item from a service. 
   * @param  serviceName Name of service
   * @param  repositoryName Name of repository
   * @param  itemName Name of item
   * @return  Result in string
   * @tag repository
   */

  public String deregisterItem(String serviceName,
                             String repositoryName,
                             String itemName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (serviceName != null &&
        repositoryName != null &&
        itemName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_DEREGISTERITEM");

      // append parameters
      request.appendString("serviceName", serviceName);
      request.appendString("repositoryName", repositoryName);
      request.appendString("itemName", itemName);
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc Checks whether or not an item has been registered with a service. 
   * @param  serviceName Name of service
   * @param  repositoryName Name of repository
   * @param  itemName Name of item
   * @return  Result in string
   * @tag repository
   */
  public String isItemRegistered(String serviceName,
                               String repositoryName,
                               String itemName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (serviceName != null &&
        repositoryName != null &&
        itemName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_ITEMREGISTERED");

      // append parameters
      request.appendString("serviceName", serviceName);
      request.appendString("repositoryName", repositoryName);
      request.appendString("itemName", itemName);
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc Gets data about a template in the repository.
   * @param  repositoryName Name of repository
   * @param  templateName Name of template
   * @return  Result in string
   * @tag repository
   */

  public String getTemplate(String repositoryName, String templateName)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    if (repositoryName != null &&
        templateName != null)
    {
      // consruct a request message for the designated request.
      request = channel_.createRequestMessage("REP_GET_TEMPLATEVIEW");

      // append parameters
      request.appendString("repositoryName", repositoryName);
      request.appendString("templateName", templateName);
    }
    else
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // send the message
    output = sendRequest(request);

    return output;
  }

  /**
   * @desc Gets data for all templates in a repository.
   * @param  repositoryName Name of repository
   * @param  directives directives
   * @return  Result in string
   * @tag repository
   */
  public String getTemplates(String repositoryName, String directives)
      throws Exception
  {
    IFMEServerRequestMessage request = null;
    String output = "";

    // validate the parameters
    if (repositoryName == null)
    {
      throw new FMEWebServiceException("Null Parameters");
    }

    // consruct a request message for the designated request.
    request = channel_.createRequestMessage("REP_GET_TEMPLATESVIEW");

    // append parameters
    request.appendString("repositoryName", repositoryName);

    // parse the directives
    ArrayList<String> directiveArray = new ArrayList<String>();
    parseKeyValuePairs(directives, directiveArray);
    request.appendKeywordValuePairs(directiveArray);

    // send the message
    output = sendRequest(request);

    return output;
  }

  /* *************************************** */
  /* Security Related */
  /* *************************************** */

  /**
   * @desc This command is used to check if a valid user token exists for a particular user.
   * @param userName
   * @return String in xml
   */
  public String userTokenExists(String userName)
      throws Exception
  {
    ensureNotNull(userName);

    IFMEServerRequestMessage request = channel_
                                           .createRequestMessage("SEC_USERTOKEN_EXISTS");
    request.appendString("userAccountName", userName);

    return sendRequest(request);
  }

  /**
   * @desc   This command is used to retrieve the user token associated with a
   *         user account.
   * @param userName
   * @return String in xml
   */
  public String getUserToken(String userName) throws Exception
  {
    ensureNotNull(userName);

    IFMEServerRequestMessage request = channel_
                                           .createRequestMessage("SEC_GET_USERTOKEN");
    request.appendString("userAccountName", userName);

    return sendRequest(request);
  }

  /**
   * @desc        This command is used to add a new token to a user account.
   * @param userName 
   * @param token 
   * @param clientAddress 
   * @param expirationTimeout 
   * @return String in xml.
   */
  public String addUserToken(String userName,
                               String token,
                               String clientAddress,
                               String expirationTimeout)
      throws Exception
  {
    ensureNotNull(userName,
                  token,
                  clientAddress,
                  expirationTimeout);

    // Construct FMEUserToken object from input parameters
    FMEUserToken userToken = new FMEUserToken(token,
                                              clientAddress,
                                                 Long.valueOf(expirationTimeout),
                                              null,
                                              null,
                                              null);
    
    IFMEServerRequestMessage request = channel_
                                           .createRequestMessage("SEC_ADD_USERTOKEN");

    request.appendString("userAccountName", userName);
    request.append("userTokenObject",
                               userToken);

    return sendRequest(request);
  }

  /**
   * @desc This command is used to update a user account's token.
   * @param userName 
   * @param token 
   * @param clientAddress 
   * @param expirationTimeout 
   * @return String in xml.
   */
  public String updateUserToken(String userName,
                                  String token,
                                  String clientAddress,
                                  String expirationTimeout)
      throws Exception
  {
    ensureNotNull(userName,
                  token,
                  clientAddress,
                  expirationTimeout);

    // Construct FMEUserToken object from input parameters
    FMEUserToken userToken = new FMEUserToken(token,
                                              clientAddress,
                                              Long.valueOf(expirationTimeout), 
                                              null,
                                              null,
                                              null);

    IFMEServerRequestMessage request = channel_
                                           .createRequestMessage("SEC_UPDATE_USERTOKEN");

    request.appendString("userAccountName", userName);
    request.append("userTokenObject",
                               userToken);

    return sendRequest(request);
  }

  /**
   * @desc This command is used to remove the user token associated with a
   *         account.
   * @param userName 
   * @return String in xml.
   */
  public String removeUserToken(String userName)
      throws Exception
  {

    ensureNotNull(userName);

    IFMEServerRequestMessage request = channel_
                                           .createRequestMessage("SEC_REMOVE_USERTOKEN"); 

    request.appendString("userAccountName", userName);

    return sendRequest(request);
  }

  /**
   * @desc This command is used to check the expiration state associated with a
   *         user account.
   * @param userName 
   * @return String in xml.
   */
  public String hasUserTokenExpired(String userName)
      throws Exception
  {
    ensureNotNull(userName);

    IFMEServerRequestMessage request = channel_
                                           .createRequestMessage("SEC_USERTOKEN_EXPIRED");

    request.appendString("userAccountName", userName);

    return sendRequest(request);

  }

  /**
   * @desc  Make sure the arguments are not null, or else an exception
   * @param arguments arguments
   * @throws FMEWebServiceException null pointer exception
   * @tag utility
   */
  private void ensureNotNull(String... arguments)
      throws FMEWebServiceException
  {

    for (String argument : arguments)
    {
      if (argument == null)
      {
        throw new FMEWebServiceException(
                                         "Null Parameters");
      }
    }

  }

  /**
   * @desc   Add the directive
   * @param  input Input string
   * @param  output Output map
   * @return  Result boolean
   * @tag utility
   */

  private boolean parseKeyValuePairs(String input,
                                     Map<String, String> output) throws FMEWebServiceException
  {
    if (input == null || input.length() == 0)
    {
      return true;
    }
    String[] tokens = input.split(kFME_SoapMsgDelimPtn);
    if (tokens.length % 2 != 0)
    {
      throw new FMEWebServiceException("Unpaired Directives");
    }

    for (int i = 0; i + 1 < tokens.length; i += 2)
    {
      output.put(tokens[i], tokens[i + 1]);
    }
    return true;
  }

  /**
   * @desc Parse key value pairs
   * @param input input string
   * @param output result arraylist string
   * @return  Result boolean
   * @tag utility
   */
  private boolean parseKeyValuePairs(String input,
                                     ArrayList<String> output) throws FMEWebServiceException
  {
    if (input == null || input.length() == 0)
    {
      return true;
    }
    String[] tokens = input.split(kFME_SoapMsgDelimPtn);
    if (tokens.length % 2 != 0)
    {
      throw new FMEWebServiceException("Unpaired Directives");
    }

    for (int i = 0; i < tokens.length; i++)
    {
      output.add(tokens[i]);
    }

    return true;
  }
}
