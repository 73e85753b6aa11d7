/*
 * Gathers the string names shared by the download and related web services: configuration
 * keywords, request parameter and header names, email template files and their percent-delimited
 * placeholders, notification and result property keys, service names, property tag names, MIME
 * types and section names. Every field of an interface is implicitly public, static and final, so
 * these are compile-time constants that a class gets unqualified just by implementing the
 * interface, as ServiceRequestHelper does. Only names and literal texts are held here. No
 * configured value, port number or credential is stored in this file.
 */
package COM.elrolix.webservices.utility;

/**
 * Interface that contains the FME Data Download Service constants
 */
public interface IFMEDownloadServiceConstants {
    /* Macro for FME_DATA_REPOSITORY. */
    public static final String kFMEDataRepositoryMacro = "$(FME_DATA_REPOSITORY)";


    /* Download Service Optional Arguments */
    public static final String kOptExtractArchives = "opt_extractarchive";
    /**
     * The optional argument names all begin with "opt_", the same text as kReqServiceOptPrefix, so
     * a startsWith check on that prefix also matches these three.
     */
    public static final String kOptFullPaths = "opt_fullpath";
    public static final String kOptPathLevel = "opt_pathlevel";


    /* Download Service Configuration Keywords */
    public static final String kConfServerName = "SERVER_NAME";
    /**
     * Each port constant is the key under which a port is configured, not a port number, so
     * changing a string here changes which configuration entry is read.
     */
    public static final String kConfServerPort = "SERVER_PORT";
    public static final String kConfDeploymentPort = "DEPLOYMENT_PORT";
    public static final String kConfSchedulerPort = "SCHEDULER_PORT";
    public static final String kConfNotifierRequestPort = "NOTIFIER_REQUEST_PORT";
    public static final String kConfRelayerRequestPort = "RELAYER_REQUEST_PORT";
    public static final String kConfConfigurationRequestPort = "CONFIGURATION_REQUEST_PORT";
    public static final String kConfMountPointRequestPort = "MOUNT_POINT_REQUEST_PORT";
    public static final String kConfNamedConnectionPort = "NAMED_CONNECTION_REQUEST_PORT";
    public static final String kConfLogFileName = "LOG_FILE_NAME";
    public static final String kConfLogConfigPath = "LOG_CONFIG_PATH";
    public static final String kConfResourcePath = "RESOURCE_PATH";
    public static final String kConfSupportDataPath = "SUPPORT_DATA_PATH";
    public static final String kConfDefaultRespFormat = "DEFAULT_RESPONSE_FORMAT";
    public static final String kConfDefaultZipCodePage = "DEFAULT_ZIP_CODEPAGE";
    public static final String kConfSecurityMode = "SECURITY_MODE";
    public static final String kConfSecurityDefaultUserID = "DEFAULT_USER_ID";
    /**
     * These hold only the keyword names for a default identity, never the user ID or password
     * values themselves.
     */
    public static final String kConfSecurityDefaultPassword = "DEFAULT_PASSWORD";
    public static final String kConfSecurityClientID = "SECURITY_CLIENT_ID";

    public static final String kConfStreamServiceName = "STREAM_SERVICE";
    public static final String kConfWebServerName = "WEB_SERVER_NAME";
    public static final String kConfWebServerPort = "WEB_SERVER_PORT";
    /**
     * The two names form a lower and upper bound pair for one expiration setting and are meant to
     * be read together.
     */
    public static final String kConfMinExpiration = "MIN_EXPIRATION";
    public static final String kConfMaxExpiration = "MAX_EXPIRATION";
    public static final String kConfTokenProvider = "TOKEN_PROVIDER";
    public static final String kConfSecureClientAddress = "SECURE_CLIENT_ADDRESS";
    public static final String kConfLocaleConfigPath = "LOCALE_CONFIG_PATH";
    public static final String kConfEngineSubsection = "ENGINE_SUBSECTION";
    public static final String kConfConnectionPoolExpiry = "CONNECTION_POOL_EXPIRY";

    /**
     * Keywords are uppercase with underscores, and lookups by these strings are exact, so a
     * configuration entry spelled in a different case is a different key.
     */
    public static final String kConfResultDir = "RESULT_DIR";
    public static final String kConfServerVersion = "SERVER_VERSION";
    public static final String kConfBuildString = "BUILD_STRING";
    public static final String kConfSmtpServer = "SMTP_SERVER";
    public static final String kConfSmtpServerPort = "SMTP_SERVER_PORT";
    /**
     * SMTP settings are spread over five keys: server, port, an authenticate flag, account and
     * password.
     */
    public static final String kConfSmtpServerAuth = "SMTP_SERVER_AUTHENTICATE";
    public static final String kConfSmtpServerAccount = "SMTP_SERVER_ACCOUNT";
    public static final String kConfSmtpServerPassword = "SMTP_SERVER_PASSWORD";
    public static final String kConfAdminEmail = "ADMIN_EMAIL";
    public static final String kConfSendAdminEmail = "SEND_ADMIN_EMAIL";
    public static final String kConfEmailFrom = "NOTIFICATION_EMAIL_FROM";
    public static final String kConfEmailSubject = "NOTIFICATION_EMAIL_SUBJECT";
    public static final String kConfEmailRecipients = "NOTIFICATION_EMAIL_RECIPIENTS";
    public static final String kConfAttachTransLog = "ATTACH_TRANSFORMATION_LOG";

    /**
     * The template directory keyword is separate from kmailTemplatesDir below, which is a fixed
     * folder name rather than a configuration key.
     */
    public static final String kConfHtmlTemplateDir = "HTML_TEMPLATE_DIRECTORY";
    public static final String kConfRequestDataDir = "REQUEST_DATA_DIR";
    public static final String kConfTokenRefreshInterval = "TOKEN_REFRESH_INTERVAL";


    /* Email Template Strings. */
    public static final String kmailHeaderFile = "notificationEmailHeader.txt";
    public static final String kmailFooterFile = "notificationEmailFooter.txt";
    public static final String kmailSuccessBodyFile = "notificationEmailSuccessBody.txt";
    public static final String kmailFailureBodyFile = "notificationEmailFailureBody.txt";
    public static final String kmailTemplatesDir = "emailTemplates";
    /**
     * Two literals are joined with + at compile time, so the constant is still a single string
     * with a space between "notification email" and "template".
     */
    public static final String kmailResolveTemplFailure = "Warning: Failed to resolve place-holders in notification email "
                                                          + "template. Default email template will be used.";
    /**
     * Each placeholder is a token wrapped in percent signs, and a template must contain it
     * exactly, including case, for a literal replace to find it; for example "%jobID%" matches
     * kmailJobID but "%JobID%" does not.
     */
    public static final String kmailResultDir = "%resultDir%";
    public static final String kmailZipResult = "%zipResult%";
    public static final String kmailFMELog = "%fmeLog%";
    public static final String kmailOutputFormat = "%outputFormatTag%";
    public static final String kmailCurrentTime = "%currentDateTime%";
    public static final String kmailDeletionTime = "%resultsDeletionTime%";
    public static final String kmailTimeZoneNameLong = "%timeZoneNameLong%";
    public static final String kmailTimeZoneNameShort = "%timeZoneNameShort%";
    public static final String kmailUserName = "%userName%";
    public static final String kmailURLDescription = "%description%";
    public static final String kmailInformationMsg = "%infoMsg%";
    public static final String kmailFailureReason = "%reason%";
    public static final String kmailRequestDescription = "%requestDescription%";
    public static final String kmailFMEEngineResponse = "%fmeEngineResponse%";
    public static final String kmailFMEServerResponse = "%fmeServerResponse%";
    /**
     * The job placeholders cover the ID, priority and status, and the three timestamps below cover
     * requested, started and finished times.
     */
    public static final String kmailJobID = "%jobID%";
    public static final String kmailJobPriority = "%jobPriority%";
    public static final String kmailJobStatus = "%jobStatus%";
    public static final String kmailRequest = "%request%";
    public static final String kmailRequestKeyword = "%requestKeyword%";
    public static final String kmailTimeRequested = "%timeRequested%";
    public static final String kmailTimeStarted = "%timeStarted%";
    public static final String kmailTimeFinished = "%timeFinished%";
    public static final String kmailServiceMessage = "%serviceMessage%";
    public static final String kmailStatusMessage = "%statusMessage%";
    public static final String kmailStatusNumber = "%statusNumber%";


    /* Download Service Request Parameters */
    public static final String kReqServiceMode = "opt_servicemode";
    public static final String kReqRequesterEmail = "opt_requesteremail";
    public static final String kReqResponseFormat = "opt_responseformat";
    public static final String kReqOutputWriter = "opt_writer";
    public static final String kReqShowResult = "opt_showresult";
    public static final String kReqTopic = "opt_topic";
    public static final String kReqGetURL = "opt_geturl";
    public static final String kReqToken = "token";
    /**
     * The "X-" prefix gives these two the shape of custom HTTP header names rather than query
     * parameter names.
     */
    public static final String kReqHResponseFormat = "X-ResponseFormat";
    /**
     * These three lowercase words are mode values, not parameter names, so they carry no prefix.
     */
    public static final String kReqSync = "sync";
    public static final String kReqASync = "async";
    public static final String kReqSchedule = "schedule";
    public static final String kReqWebUIRawResponse = "X-WebUI-Raw";
    /**
     * Parameters can be sorted by prefix with startsWith; for example "fme_format" matches
     * kReqFMEDirectivePrefix, "tm_ttl" matches kReqTMDirectivePrefix and "opt_writer" matches
     * kReqServiceOptPrefix. The four prefixes share no common start, so a name matches at most
     * one.
     */
    public static final String kReqFMEDirectivePrefix = "fme_";
    public static final String kReqTMDirectivePrefix = "tm_";
    public static final String kReqNMDirectivePrefix = "nm_";
    public static final String kReqServiceOptPrefix = "opt_";

    /* Response Properties */
    public static final String kRespURL = "url";
    public static final String kRespEmail = "email";
    public static final String kRespServiceMode = "mode";
    public static final String kRespJobID = "jobID";


    /* Notification Parameters */
    public static final String kNotifURLPrefix = "urlPrefix";
    public static final String kNotifEmailRecipients = "email_to";
    public static final String kNotifEmailAttachment = "email_attachment";
    public static final String kNotifPushToken = "push_token";
    public static final String kNotifPushUsername = "push_username";
    public static final String kNotifPushPassword = "push_password";

    /**
     * The success and failure topics are kept apart, so a job result is sent only to the topic for
     * its outcome.
     */
    public static final String kNotifNMJobSuccessTopic = "jobsuccess_topic";
    public static final String kNotifNMJobFailureTopic = "jobfailure_topic";


    /* Download Service Configuration Properties */
    public static final String kConfNotifyAsyncJobSuccess = "NOTIFY_ASYNC_JOB_SUCCESS";
    public static final String kConfNotifyAsyncJobFailure = "NOTIFY_ASYNC_JOB_FAILURE";
    public static final String kConfNotifySyncJobSuccess = "NOTIFY_SYNC_JOB_SUCCESS";
    public static final String kConfNotifySyncJobFailure = "NOTIFY_SYNC_JOB_FAILURE";

    public static final String kPropSuccessTopics = "SUCCESS_TOPICS";
    public static final String kPropFailureTopics = "FAILURE_TOPICS";
    public static final String kPropNotificationWriter = "NOTIFICATION_WRITER";


    /* Engine Result Properties */
    public static final String kEngProNumFeatOut = "NumFeaturesOutput";
    public static final String kEngProOutputLoc = "OutputLocation";
    public static final String kEngProResultPrefix = "ResultPrefix";
    public static final String kEngProResultRootDir = "ResultRootDir";
    public static final String kEngProLogFileName = "LogFileName";


    /**
     * These web service property keys follow the uppercase style of the configuration keywords.
     */
    public static final String kWSProMetaFileParameter = "METAFILE_PARAMETER";
    public static final String kWSProMimeType = "MIME_TYPE";
    public static final String kWSProAddDisposition = "ADD_DISPOSITION";
    public static final String kWSProOutputWriter = "OUTPUT_WRITER";
    public static final String kWSProHttpDataset = "HTTP_DATASET";


    /**
     * The delimiter is a one-character string holding the NUL character, so it can separate
     * message fields without colliding with printable text.
     */
    public static final String kMsgDelimiter = "\0";
    public static final String kSecurityOff = "OFF";
    /**
     * kSecurityHttpBasic and kSecurityToken are spelled like the HTTP_BASIC and TOKEN constants of
     * ServiceAuthFilter.SecurityMode, so Enum.valueOf on either gives that constant. "OFF" has no
     * enum counterpart, and passing it to valueOf throws IllegalArgumentException.
     */
    public static final String kSecurityHttpBasic = "HTTP_BASIC";
    public static final String kSecurityToken = "TOKEN";
    /**
     * This is a message text, not a mode value like the three constants above it.
     */
    public static final String kSecurityHttpUnauthorized = "HTTP Authentication Failure";


    /* Service Names */
    public static final String kServiceFMEDataStreaming = "fmedatastreaming";
    public static final String kServiceFMEDataDownload = "fmedatadownload";
    public static final String kServiceFMEKMLLink = "fmekmllink";
    public static final String kServiceFMEJobSubmitter = "fmejobsubmitter";
    public static final String kServiceFMESoap = "fmesoap";
    public static final String kServiceFMEOGC = "fmeogc";

    public static final String kServiceWFS = "WFS";
    public static final String kServiceWMS = "WMS";

    public static final String kServiceFMEREST = "fmerest";
    public static final String kServiceFMEUpload = "fmedataupload";
    public static final String kServiceFMEToken = "fmetoken";
    public static final String kServiceFMECatalog = "fmecatalog";
    public static final String kServiceFMESubscription = "fmenotification";


    /* Message Bundles. */
    public static final String kMsgBundleServiceCommon = "servicecommon";


    /* Property tag names. */
    public static final String kServiceProperties = "PROPERTIES";
    public static final String kServiceProperty = "PROPERTY";
    public static final String kServicePropCategory = "category";
    public static final String kServicePropName = "name";
    public static final String kServicePropValue = "value";
    public static final String kServicePropGUI = "gui";
    public static final String kFMEUserPropSchema = "FMEUSERPROPSCHEMA";
    public static final String kFMEUserPropData = "FMEUSERPROPDATA";
    public static final String kFMEConfigPropSchema = "FMECONFIGPROPSCHEMA";
    public static final String kFMEConfigPropData = "FMECONFIGPROPDATA";


    /* MIME Types */
    public static final String kMimeTypeKML = "application/vnd.google-earth.kml+xml";
    public static final String kMimeTypeKMZ = "application/vnd.google-earth.kmz";
    public static final String kMimeTypeZip = "application/zip";
    public static final String kMimeTypeBinary = "application/octet-stream";
    public static final String kMimeTypeText = "text/plain";
    public static final String kMimeTypeCatalog = "application/x-fme-content";
    public static final String kMimeTypeXML = "application/xml";
    public static final String kMimeTypeFormEncoded = "application/x-www-form-urlencoded";
    public static final String kMimeTypeMultipartForm = "multipart/form-data";


    /* Session Keywords */
    public static final String kSessionClientIDHeader = "X-FME-CLIENTID";
    public static final String kConInfoClientAddress = "CLIENT_ADDRESS";


    /* Request Constants */
    public static final String kBBox = "BBOX";
    public static final String kBBoxWest = "bboxWest";
    public static final String kBBoxEast = "bboxEast";
    public static final String kBBoxNorth = "bboxNorth";
    public static final String kBBoxSouth = "bboxSouth";
    public static final String kFMEURIPath = "FME_SERVER_REQUEST_URI";
    public static final String kFMEReqMethod = "FME_SERVER_REQUEST_METHOD";


    /* Section strings */
    public static final String kSubSectionDataDownload = "FILE_DOWNLOAD_SERVICE";
    public static final String kSubSectionStreamDownload = "STREAM_DOWNLOAD_SERVICE";
    public static final String kSubSectionJobSubmitter = "JOB_SUBMITTER_SERVICE";
    public static final String kSubSectionKMLNetworkLink = "KML_LINK_SERVICE";


    /* General Catalog definitions */
    public static final String kCatalogFileExtension = "fmc";


    /* Request headers */
    public static final String kFMERequestHeaders = "FME_SERVER_REQUEST_HEADERS";
    /**
     * HTTP header names are case-insensitive, so entries are lowercase and a lookup must lowercase
     * the incoming name first.
     */
    public static final String[] kAcceptableRequestHeaders = {"host", "user-agent"};

    /**
     * This camelCase key is distinct from the lowercase request parameter "opt_requesteremail".
     */
    public static final String kTMRequesterEmail = "requesterEmail";
}
