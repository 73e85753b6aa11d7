/*
 * Checks the validator XML that XMLValidatorGUITypeFormatter makes from parsed lines: each line
 * gives an element/rule pair. A required line adds <required/>, and each type adds its own
 * constraint: numeric, a set of values, a looped list grammar, or integer bounds for poll
 * intervals.
 */
package COM.elrolix.utility.gui;

import static org.junit.Assert.assertEquals;

import COM.elrolix.utility.gui.XMLValidatorGUITypeFormatter.RuleElementPair;

import org.junit.Test;

public class XMLValidatorGUITypeFormatterTest {
	private final DefaultGUITypeFactory factory = new DefaultGUITypeFactory();
	private final XMLValidatorGUITypeFormatter formatter = new XMLValidatorGUITypeFormatter();

	/**
	 * Keeps only the rule half of the pair, formatting with a null value.
	 */
	private String rule(IGUIType guit) throws Exception {
		return formatter.toNative(guit, null).rule.asXML();
	}

	@Test
	public void requiredNumericChoiceAndListBox() throws Exception {
		RuleElementPair pair = formatter.toNative(factory.create("INTEGER N Count"), null);
		// The element carries the name and the caption as its label; INTEGER adds <numeric/>.
		assertEquals("<element name=\"N\" label=\"Count\"/>", pair.element.asXML());
		assertEquals("<rule for=\"N\"><required/><numeric/></rule>", pair.rule.asXML());
		// An optional text line gives an empty rule.
		assertEquals("<rule for=\"T\"/>", rule(factory.create("OPTIONAL TEXT T Text")));
		// A lookup's set lists the values a and b, not the captions.
		assertEquals("<rule for=\"C\"><required/><set><value>a</value><value>b</value></set></rule>",
				rule(factory.create("LOOKUP_CHOICE C a,Ay%b,Bee Pick")));
		String sSet = "<set><value>a</value><value>b c</value></set>";
		// A list box value may be wrapped in quotes. Each item is either a run of characters that
		// are not quotes or spaces, or a quoted text (quotes excluded) that must belong to the
		// set. Items are separated by whitespace, and the loop ends at a closing quote or at the
		// end.
		assertEquals("<rule for=\"L\"><complex><match regexp=\"&quot;?\"/><loop>"
				+ "<switch><match regexp=\"[^&quot;\\s]+\">" + sSet + "</match>"
				+ "<match beginText=\"&quot;\" endText=\"&quot;\" capture=\"exclusive\">" + sSet + "</match></switch>"
				+ "<switch><match regexp=\"\\s+\"/><match regexp=\"&quot;$\"/><end/></switch></loop></complex></rule>",
				rule(factory.create("OPTIONAL LISTBOX L \"a%b c\" Layers")));
	}

	@Test
	public void pollInterval() throws Exception {
		// For minutes%60 the value must be an integer of at least 60 and a multiple of 60; for
		// seconds%1 it must be at least 1, with no modulus.
		assertEquals("<rule for=\"P\"><required/><numeric type=\"integer\"><at-least value=\"60\"/><modulus value=\"60\"/></numeric></rule>",
				rule(factory.create("POLL_INTERVAL P minutes%60 Every")));
		assertEquals("<rule for=\"P\"><required/><numeric type=\"integer\"><at-least value=\"1\"/></numeric></rule>",
				rule(factory.create("POLL_INTERVAL P seconds%1 Every")));
		// With nothing after the %, no numeric constraint is added and only <required/> remains.
		assertEquals("<rule for=\"P\"><required/></rule>", rule(factory.create("POLL_INTERVAL P minutes% Every")));
	}
}
