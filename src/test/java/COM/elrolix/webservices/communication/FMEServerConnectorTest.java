package COM.elrolix.webservices.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.elrolix.fmeserver.api.FMEServer;
import COM.elrolix.fmeserver.api.FMEServerResourceHelper;
import COM.elrolix.webservices.utility.FMEWebServiceException;

import java.util.HashMap;

import org.junit.Test;

public class FMEServerConnectorTest {

	@Test
	public void resourceExistsNeedsEveryName() throws Exception {
		System.setProperty("fmeserver.standin", "src/test/resources/fmeserver-standin.txt");
		FMEServerTCPIPChannelPool pool = new FMEServerTCPIPChannelPool(60000, new FMEServerResourceHelper());
		FMEServerConnector conn = new FMEServerConnector(pool,
				FMEServer.createServerSession().createServerConnectionInfo("127.0.0.1", 7071, "admin", "adminpw"), new HashMap<String, String>());
		try {
			conn.resourceExists("Samples", "austinDownload.fmw", null);
			fail();
		} catch (FMEWebServiceException e) {
			assertEquals("Null Parameters", e.getMessage());
		}
		assertTrue(conn.resourceExists("Samples", "austinDownload.fmw", "data.zip").startsWith("SUCCESS"));
		conn.disconnect();
		pool.stopCleanUpThread();
	}
}
