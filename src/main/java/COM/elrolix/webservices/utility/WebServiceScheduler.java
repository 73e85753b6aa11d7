package COM.elrolix.webservices.utility;

import COM.elrolix.fmeserver.api.FMEServerException;
import COM.elrolix.fmeserver.api.IFMEParameter;
import COM.elrolix.fmeserver.api.IFMERepository;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.IFMEWorkspace;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEScheduleManager;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.fmeserver.api.schedule.IFMETrigger;
import COM.elrolix.utility.i18n.IFMEResourceBundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class wraps the scheduling for an active operation, i.e., an operation
 * that causes an active transformation to run on the server.
 * 
 */
public class WebServiceScheduler implements IFMEDownloadServiceConstants
{
	/**
	 * Parameter categories
	 */
	public static final String kParamCategory = "category";
	public static final String kParamName = "name";
	public static final String kParamDescription = "description";
	public static final String kParamTrigger = "trigger";
	public static final String kParamStartTime = "start";
	public static final String kParamEndTime = "end";
	public static final String kParamCron = "cron";
	public static final String kParamDateInterval = "dateint";
	public static final String kParamRunOnce = "runonce";
	public static final String kParamExpression = "expression";
	public static final String kParamRepeatInterval = "repeatint";
	public static final String kParamIntervalUnit = "unit";

	/**
	 * Trigger values
	 */
	public static final String kTriCron = "Cron";
	public static final String kTriDateInterval = "DateInterval";

	/**
	 * The sub-section to use when transforming a job using FME Server
	 */
	public static final String kSubSectionScheduler = "SERVER_SCHEDULER";

	/**
	 * Misc message keys.
	 */
	public static final int kResMissTaskConfParams = 410051;
	public static final int kResMissTaskTriggerType = 410052;
	public static final int kResMissCronExpression = 410053;
	public static final int kResIllegalRepeatInterval = 410054;
	public static final int kResUnknownTriggerType = 410055;
	public static final int kResIllegalDateTimeFormat = 410056;

	/**
	 * The FME Server session. Used for creating transformation requests and
	 * looking up repositories.
	 */
	private IFMEServerSession serverSession_;

	/**
	 * The FME Server session under Scheduler service. Used for creating
	 * different schedule entities and scheduling.
	 */
	private IFMEScheduleManager scheduleManager_;

	/**
	 * Error messages are loaded from the resource bundle.
	 */
	private IFMEResourceBundle resBundle_;

	/**
	 * The parameters map that was part of the HTTP request.
	 */
	private Map<String, String> parameters_;

	/**
	 * Constructor of the WebServiceScheduler class.
	 */
	public WebServiceScheduler(IFMEServerSession serverSession,
			IFMEServerSession schedulerSession, Map<String, String> parameters,
			IFMEResourceBundle resBundle) throws FMEWebServiceException
	{
		if (serverSession == null || schedulerSession == null)
		{
			throw new FMEWebServiceException(
					"FME Server session or Scheduler session is null.");
		}

		serverSession_ = serverSession;
		scheduleManager_ = schedulerSession.getScheduleManager();
		parameters_ = parameters;
		resBundle_ = resBundle;
	}

	/**
	 * Create a task runtime config.
	 * 
	 * @return the runtime configuration object associated with this request
	 * @throws FMEWebServiceException
	 */
	public IFMETransformationTaskConfig createTaskConfig(
			IFMETransformationRequest request) throws FMEWebServiceException
	{
		// get input parameters
		String category = parameters_.get(kParamCategory);
		String name = parameters_.get(kParamName);
		String description = parameters_.get(kParamDescription);

		// Category and name are necessary for creating a task config.
		if (isNullOrEmpty(category) || isNullOrEmpty(name))
		{
			throw new FMEWebServiceException(
					FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, resBundle_
							.getMessage(kResMissTaskConfParams));
		}

		// Description is optional.
		if (description == null)
		{
			description = "";
		}

		return scheduleManager_.createTransformationTaskConfig(category, name,
				description, request);
	}

	/**
	 * Create a TransformationRequest.
	 * 
	 * @param repository
	 * @param itemName
	 * @param subsection
	 * @return TransformationRequest
	 * @throws FMEWebServiceException
	 */
	public IFMETransformationRequest createTransformationRequest(
			String repository, String itemName, String subsection)
			throws FMEWebServiceException
	{
		// Use the scheduler sub-section unless one is given.
		String subsectionName = (subsection == null) ? kSubSectionScheduler
				: subsection;

		IFMETransformationRequest request = serverSession_
				.createTransformationRequest(subsectionName, repository,
						itemName);
		try
		{
			IFMERepository repo = serverSession_.getRepositoryManager()
					.getRepository(repository);
			if (repo == null)
			{
				throw new FMEWebServiceException(
						FMEWebServiceException.FMEWebServiceExceptionType.NOT_FOUND);
			}

			// create a map to store all the workspace parameters
			IFMEWorkspace ws = repo.getWorkspace(itemName);
			Map<String, String> wsParamsMap = new HashMap<String, String>();
			for (IFMEParameter param : ws.getParameters())
			{
				wsParamsMap.put(param.getName(), "");
			}

			Map<String, String> publishedParams = new HashMap<String, String>();
			Map<String, Object> tmDirectives = new HashMap<String, Object>();
			Map<String, String> fmeDirectives = new HashMap<String, String>();

			// try to fetch more parameters
			for (String paramName : parameters_.keySet())
			{
				String value = parameters_.get(paramName);
				if (paramName.toLowerCase().startsWith("fme_"))
				{
					fmeDirectives.put(
							paramName.substring("fme_".length()),
							value);
				}
				else if (paramName.toLowerCase().startsWith("tm_"))
				{
					tmDirectives.put(
							paramName.substring("tm_".length()),
							value);
				}
				else if (wsParamsMap.get(paramName) != null)
				{
					publishedParams.put(paramName, value);
				}
			}
			request.setPublishedParameters(publishedParams);
			request.setTMDirectives(tmDirectives);
			request.setFMEDirectives(fmeDirectives);
		}
		catch (FMEServerException ex)
		{
			throw new FMEWebServiceException(ex);
		}

		return request;
	}

	/**
	 * Return a trigger specified by the trigger type.
	 * 
	 * Supported trigger types are Cron, Date/Time Interval and Run Once.
	 * 
	 * @return IFMETrigger
	 * @throws FMEWebServiceException
	 */
	public IFMETrigger createTrigger() throws FMEWebServiceException
	{
		// Trigger type
		String type = parameters_.get(kParamTrigger);
		if (isNullOrEmpty(type))
		{
			throw new FMEWebServiceException(
					FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, resBundle_
							.getMessage(kResMissTaskTriggerType));
		}

		// Starting and ending time
		String startTimeParam = parameters_.get(kParamStartTime);
		String endTimeParam = parameters_.get(kParamEndTime);
		Date startTime = parseDate(startTimeParam);
		Date endTime = parseDate(endTimeParam);

		IFMETrigger trigger;
		if (type.equals(kParamCron) || type.equals(kTriCron))
		{
			// Cron trigger requires an expression
			String expression = parameters_.get(kParamExpression);
			if (isNullOrEmpty(expression))
			{
				throw new FMEWebServiceException(
						FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, resBundle_
								.getMessage(kResMissCronExpression));
			}

			trigger = scheduleManager_.createCronTrigger(startTime, endTime,
					expression);
		}
		else if (type.equals(kParamDateInterval) || type.equals(kTriDateInterval))
		{
			String intervalUnit = parameters_.get(kParamIntervalUnit);
			String repeatInterval = parameters_.get(kParamRepeatInterval);

			// None of the repeat interval or the repeat interval unit
			// should be empty
			if (isNullOrEmpty(intervalUnit) || isNullOrEmpty(repeatInterval))
			{
				// If these are empty, we would use the version of
				// creating a scheduled-once date time interval
				// trigger
				trigger = scheduleManager_.createDateIntervalTrigger(startTime);
			}
			else
			{
				try
				{
					trigger = scheduleManager_.createDateIntervalTrigger(
							startTime,
							endTime,
							IFMEDateIntervalTrigger.IntervalUnit
									.valueOf(intervalUnit),
							Integer.parseInt(repeatInterval));
				}
				catch (IllegalArgumentException ex)
				{
					// If the interval unit has illegal value or the repeat
					// interval is not an integer, we will throw a bad request
					// exception
					throw new FMEWebServiceException(
							FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, resBundle_
									.getMessage(kResIllegalRepeatInterval));
				}
			}
		}
		else if (type.equals(kParamRunOnce))
		{
			trigger = scheduleManager_.createDateIntervalTrigger(startTime);
		}
		else
		{
			// Unrecognized type
			throw new FMEWebServiceException(
					FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, resBundle_
							.getMessage(kResUnknownTriggerType, type));
		}

		return trigger;
	}

	/**
	 * Return an FME Server Scheduler manager from the scheduler session.
	 * 
	 * @return the schedule manager
	 */
	public IFMEScheduleManager getScheduleManager()
	{
		return scheduleManager_;
	}

	/**
	 * Parse a date time input in format yyyy-MM-dd HH:mm:ss
	 * 
	 * @param input
	 * @return Date
	 * @throws FMEWebServiceException
	 */
	private Date parseDate(String input) throws FMEWebServiceException
	{
		Date output = null;
		try
		{
			if (!isNullOrEmpty(input))
			{
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				output = format.parse(input);
			}
		}
		catch (ParseException e)
		{
			throw new FMEWebServiceException(
					FMEWebServiceException.FMEWebServiceExceptionType.BAD_REQUEST, resBundle_
							.getMessage(kResIllegalDateTimeFormat));
		}

		return output;
	}

	/**
	 * Whether a string is null or empty.
	 * 
	 * @param s
	 * @return true when s is null or empty.
	 */
	private boolean isNullOrEmpty(String s)
	{
		return (s == null || s.equals(""));
	}
}
