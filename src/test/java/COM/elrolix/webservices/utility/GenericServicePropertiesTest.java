/*
 * Checks that GenericServiceProperties reads its settings from a Properties object and chooses its
 * messages by locale. The locale is read from the file that LOCALE_CONFIG_PATH names, and a
 * trailing newline is dropped. That file is written into a temporary folder for each test.
 * Messages come from the serviceMessages bundle that the subclass passes to the constructor.
 */
package COM.elrolix.webservices.utility;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenericServicePropertiesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static class ServiceProperties extends GenericServiceProperties {
		ServiceProperties(Properties props) { super(props, "COM.elrolix.webservices.utility.serviceMessages"); }
	}

	@Test
	public void settingsDefaultsLocaleAndMessages() throws Exception {
		File locale = tmp.newFile("locale.txt");
		Files.write(locale.toPath(), "fr_CA\n".getBytes());
		Properties props = new Properties();
		props.setProperty("SERVER_NAME", "localhost");
		props.setProperty("SECURITY_MODE", "TOKEN");
		props.setProperty("ENABLE_SECURITY", "TRUE");
		props.setProperty("LOCALE_CONFIG_PATH", locale.getPath());
		// Keys left unset take defaults: port 7071 and an empty default user.
		ServiceProperties sp = new ServiceProperties(props);
		assertEquals("localhost", sp.host);
		assertEquals(7071, sp.port);
		assertEquals(GenericServiceProperties.SecurityMode.TOKEN, sp.secmode);
		assertTrue(sp.security);
		assertEquals("", sp.sec_default_user);
		assertEquals("fr_CA", sp.locale);
		// The argument "weekly" fills the placeholder in the message.
		assertEquals("Unknown trigger type: weekly", sp.resBundle.getMessage(WebServiceScheduler.kResUnknownTriggerType, "weekly"));
	}

	@Test
	public void resourcePathBundleComesFirst() throws Exception {
		File dir = tmp.newFolder("res", "COM", "elrolix", "webservices", "utility");
		Files.write(new File(dir, "serviceMessages_de.properties").toPath(), "410052=Der Ausl\\u00f6sertyp fehlt.\n".getBytes());
		File locale = tmp.newFile("de.txt");
		Files.write(locale.toPath(), "de".getBytes());
		Properties props = new Properties();
		props.setProperty("RESOURCE_PATH", new File(tmp.getRoot(), "res").getPath());
		props.setProperty("LOCALE_CONFIG_PATH", locale.getPath());
		ServiceProperties sp = new ServiceProperties(props);
		assertEquals("Der Ausl\u00f6sertyp fehlt.", sp.resBundle.getMessage(WebServiceScheduler.kResMissTaskTriggerType));
		assertEquals("A cron trigger needs a cron expression.", sp.resBundle.getMessage(WebServiceScheduler.kResMissCronExpression));
	}
}
