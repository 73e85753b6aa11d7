/*
 * Checks that WebServiceScheduler turns a flat map of request parameters into a transformation
 * request, a task config and a trigger, using one server session opened for the whole class. The
 * scheduler helper builds that map from alternating key and value strings. badRequest asserts that
 * createTrigger fails with BAD_REQUEST and an exact message from the English bundle loaded in
 * connect.
 */
package COM.elrolix.webservices.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.IFMEServerSession;
import COM.elrolix.fmeserver.api.IFMETransformationRequest;
import COM.elrolix.fmeserver.api.schedule.IFMECronTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMEDateIntervalTrigger;
import COM.elrolix.fmeserver.api.schedule.IFMETransformationTaskConfig;
import COM.elrolix.utility.i18n.FMEResourceManager;
import COM.elrolix.utility.i18n.IFMEResourceBundle;
import COM.elrolix.webservices.utility.FMEWebServiceException.FMEWebServiceExceptionType;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class WebServiceSchedulerTest {
	/**
	 * Shared by every test; set once in connect.
	 */
	static IFMEServerSession session;
	static IFMEResourceBundle bundle;

	@BeforeClass
	public static void connect() throws Exception {
		System.setProperty("fmeserver.standin", "src/test/resources/fmeserver-standin.txt");
		session = FMEServer.createServerSession();
		session.init(session.createServerConnectionInfo("127.0.0.1", 7071, "admin", "adminpw"), new HashMap<String, String>());
		// The English locale is used so that the messages asserted in
		// missingOrBadParametersAreRefused match word for word.
		bundle = FMEResourceManager.getResourceBundle(Locale.ENGLISH, "COM.elrolix.webservices.utility.serviceMessages", null);
	}

	static WebServiceScheduler scheduler(String... pairs) throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		// Taking only whole pairs drops an odd trailing key; for example, three strings give one
		// entry.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			parameters.put(pairs[i], pairs[i + 1]);
		}
		// The same session is passed as both session arguments.
		return new WebServiceScheduler(session, session, parameters, bundle);
	}

	@Test
	public void schedulesATransformationFromTheParameters() throws Exception {
		// Parameters are sorted by prefix: plain FORMAT becomes a published parameter,
		// fme_LOG_FILE becomes the FME directive LOG_FILE, and TM_priority becomes the TM
		// directive priority. "other" and the scheduling keys appear in none of the three maps.
		WebServiceScheduler scheduler = scheduler("FORMAT", "SHAPE", "fme_LOG_FILE", "job.log", "TM_priority", "5", "other", "x",
				"category", "nightly", "name", "austin", "trigger", "cron", "expression", "0 0 2 * * ?", "start", "2024-01-02 03:04:05");
		// With a null subsection, the request gets SERVER_SCHEDULER, as the next line checks.
		IFMETransformationRequest request = scheduler.createTransformationRequest("Samples", "austinDownload.fmw", null);
		assertEquals("SERVER_SCHEDULER", request.getSubsection());
		assertEquals(Collections.singletonMap("FORMAT", "SHAPE"), request.getPublishedParameters());
		assertEquals(Collections.singletonMap("LOG_FILE", "job.log"), request.getFMEDirectives());
		assertEquals(Collections.singletonMap("priority", "5"), request.getTMDirectives());
		IFMETransformationTaskConfig config = scheduler.createTaskConfig(request);
		// No description is given, so it comes out empty and the joined string ends in a bare
		// slash.
		assertEquals("nightly/austin/", config.getCategory() + "/" + config.getName() + "/" + config.getDescription());
		assertSame(request, config.getTransformationRequest());
		IFMECronTrigger cron = (IFMECronTrigger) scheduler.createTrigger();
		assertEquals("0 0 2 * * ?", cron.getExpression());
		// The start time is parsed with the pattern yyyy-MM-dd HH:mm:ss in the default time zone;
		// with no "end" parameter, the end time is null.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 03:04:05"), cron.getStartTime());
		assertNull(cron.getEndTime());

		IFMEDateIntervalTrigger every = (IFMEDateIntervalTrigger) scheduler("trigger", "dateint", "unit", "HOUR", "repeatint", "2").createTrigger();
		assertEquals(IFMEDateIntervalTrigger.IntervalUnit.HOUR, every.getIntervalUnit());
		assertEquals(2, every.getRepeatInterval());
		// Trigger types are matched without regard to case, so "Cron" works like "cron".
		assertEquals("0 0 2 * * ?", ((IFMECronTrigger) scheduler("trigger", "Cron", "expression", "0 0 2 * * ?").createTrigger()).getExpression());
		// runonce, dateint without repeatint, and the name DateInterval each give an interval
		// trigger whose repeat interval is 0.
		for (String[] once : new String[][] { { "trigger", "runonce" }, { "trigger", "dateint", "unit", "HOUR" }, { "trigger", "DateInterval" } }) {
			assertEquals(0, ((IFMEDateIntervalTrigger) scheduler(once).createTrigger()).getRepeatInterval());
		}
	}

	/**
	 * Fails the test unless createTrigger throws a BAD_REQUEST whose message equals the given
	 * text.
	 */
	static void badRequest(String message, WebServiceScheduler scheduler) throws Exception {
		try {
			scheduler.createTrigger();
			fail();
		} catch (FMEWebServiceException e) {
			assertEquals(FMEWebServiceExceptionType.BAD_REQUEST, e.getExceptionType());
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void missingOrBadParametersAreRefused() throws Exception {
		badRequest("The trigger type is missing.", scheduler());
		badRequest("A cron trigger needs a cron expression.", scheduler("trigger", "cron"));
		// An unknown unit and a non-numeric interval give the same message.
		badRequest("The repeat interval or interval unit is not valid.", scheduler("trigger", "dateint", "unit", "FORTNIGHT", "repeatint", "2"));
		badRequest("The repeat interval or interval unit is not valid.", scheduler("trigger", "dateint", "unit", "DAY", "repeatint", "two"));
		badRequest("Unknown trigger type: weekly", scheduler("trigger", "weekly"));
		// A malformed end date is refused even for a runonce trigger.
		badRequest("Dates must be given as yyyy-MM-dd HH:mm:ss.", scheduler("trigger", "runonce", "end", "tomorrow"));
		try {
			// A name without a category is refused; the null request is passed only because the
			// call must fail first.
			scheduler("name", "austin").createTaskConfig(null);
			fail();
		} catch (FMEWebServiceException e) {
			assertEquals(FMEWebServiceExceptionType.BAD_REQUEST, e.getExceptionType());
			assertEquals("A task configuration needs a category and a name.", e.getMessage());
		}
		try {
			// An unknown repository is reported as NOT_FOUND, not as BAD_REQUEST.
			scheduler().createTransformationRequest("Nope", "austinDownload.fmw", "SUB");
			fail();
		} catch (FMEWebServiceException e) {
			assertEquals(FMEWebServiceExceptionType.NOT_FOUND, e.getExceptionType());
		}
		try {
			// Null for the second session and for the parameters makes the constructor itself
			// fail, with INTERNAL_ERROR.
			new WebServiceScheduler(session, null, null, bundle);
			fail();
		} catch (FMEWebServiceException e) {
			assertEquals(FMEWebServiceExceptionType.INTERNAL_ERROR, e.getExceptionType());
		}
	}
}
