/*
 * Checks that the chained builder turns each setting into its directive string, leaves out unset
 * or empty values, and builds null when nothing is left.
 */
package COM.elrolix.fme.api;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;

public class DirectivesBuilderTest {
	@Test
	public void chainedDirectives() {
		Map<String, String> m = DirectivesBuilder.start().jobLimit(20, 10).jobUser("ann").jobCategory("nightly")
				.jobIDList(3L, 7L).nodeFilter(DirectivesBuilder.NodeFilter.registered).projectSummary(true).build();
		assertEquals("20 10", m.get("JOB_LIMIT"));
		assertEquals("ann", m.get("JOB_USER"));
		assertEquals("nightly", m.get("JOB_CATEGORY"));
		assertEquals("3 7", m.get("JOB_IDS"));
		assertEquals("REGISTERED", m.get("NODE_FILTER"));
		// projectSummary(true) yields PROJECT_INCLUDE_ITEMS set to FALSE, the opposite of the
		// flag.
		assertEquals("FALSE", m.get("PROJECT_INCLUDE_ITEMS"));
	}

	@Test
	public void unsetValuesLeaveNothing() {
		assertNull(DirectivesBuilder.start().build());
		// A negative limit, an empty user, an empty ID list and a null filter each count as unset.
		assertNull(DirectivesBuilder.start().jobLimit(-1, 5).jobUser("").jobIDList().nodeFilter(null).build());
		assertEquals("0 5", DirectivesBuilder.start().taskLimit(1, 1).scheduleLimit(0, 5).build().get("TASK_LIMIT"));
	}
}
