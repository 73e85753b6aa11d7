/*
 * Accumulates request directives as string key/value pairs through chained setters that each
 * return this, then hands them over with build(). Paging setters all go through
 * genericLimitDirective, which stores "offset count" under a per-resource key; most string setters
 * skip null or empty input, while flag setters always write. All keys live in one map, so
 * repeating a setter, or calling two setters that share a key, keeps only the last value. build()
 * returns that same live map, or null when nothing was set.
 */
package COM.elrolix.fme.api;

import COM.elrolix.utility.string.StringUtil;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;

public class DirectivesBuilder {
	/**
	 * Hashtable rejects null values with a NullPointerException, which is why most string setters
	 * return early on null.
	 */
	private final Map<String, String> directives_ = new Hashtable<>();
	
	public static DirectivesBuilder start() {
		return new DirectivesBuilder();
	}
	
	/**
	 * Returns the builder's own map, not a copy, so later setter calls on this builder still
	 * change what the caller holds; an empty map becomes null.
	 */
	public Map<String, String> build() {
		return directives_.isEmpty() ? null : directives_;
	}

	/**
	 * A -1 in either argument means no limit and leaves any earlier value for the key untouched;
	 * all other numbers, including other negatives, are stored. For example, (20, 10) stores "20
	 * 10".
	 */
	private DirectivesBuilder genericLimitDirective(String sRangeKeyName, int nOffset, int nCount) {
		if (nOffset == -1 || nCount == -1)
			return this;
		directives_.put(sRangeKeyName, nOffset + " " + nCount);
		return this;
	}
	
	public DirectivesBuilder repositoryLimit(int nOffset, int nCount) {
		return genericLimitDirective("REPOSITORY_LIMIT", nOffset, nCount);
	}
	
	/**
	 * Writes the same TASK_LIMIT key as taskLimit, so of the two, whichever is called last decides
	 * the stored range.
	 */
	public DirectivesBuilder scheduleLimit(int nOffset, int nCount) {
		return genericLimitDirective("TASK_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder sharedResourceLimit(int nOffset, int nCount) {
		return genericLimitDirective("SHAREDRESOURCE_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder itemSummaryLimit(int nOffset, int nCount) {
		return genericLimitDirective("ITEMSUMMARY_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder jobLimit(int nOffset, int nCount) {
		return genericLimitDirective("JOB_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder tagLimit(int nOffset, int nCount) {
		return genericLimitDirective("TAG_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder tagRepository(String repository) {
		// Null or empty input leaves any earlier TAG_REPOSITORY value in place; the same
		// early-return rule holds for the other blank-checked string setters.
		if (repository == null || repository.isEmpty())
			return this;
		directives_.put("TAG_REPOSITORY", repository);
		return this;
	}
	
	public DirectivesBuilder tagEngine(String engineInstance) {
		if (engineInstance == null || engineInstance.isEmpty())
			return this;
		directives_.put("TAG_ENGINE", engineInstance);
		return this;
	}
	
	public DirectivesBuilder jobUser(String user) {
		if (user == null || user.isEmpty())
			return this;
		directives_.put("JOB_USER", user);
		return this;
	}
	
	/**
	 * <p>Indicates whether published parameters should be left out of job responses.</p>
	 *
	 * @param excludePublishedParameters IF true, THEN don't return published parameters in the returned JobInfo responses
	 * @return MUTATED self, so you can chain your filter operations together
	 */
	public DirectivesBuilder excludePublishedParameters(boolean excludePublishedParameters) {
		// Always writes the flag as "true" or "false", so passing false replaces an earlier true
		// rather than leaving it in place.
		directives_.put("JOB_EXCLUDE_PUB_PARAMS", String.valueOf(excludePublishedParameters));
		return this;
	}
	
	public DirectivesBuilder subscriptionsLimit(int nOffset, int nCount) {
		return genericLimitDirective("CONFIG_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder publicationsLimit(int nOffset, int nCount) {
		return genericLimitDirective("PUBLISHER_CONFIG_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder publishersLimit(int nOffset, int nCount) {
		return genericLimitDirective("PUBLISHER_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder subscribersLimit(int nOffset, int nCount) {
		return genericLimitDirective("SUBSCRIBER_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder topicsLimit(int nOffset, int nCount) {
		return genericLimitDirective("TOPIC_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder jobIDList (Long ... vID) {
		// With no IDs the directive is left unset; otherwise the IDs go to StringUtil.join with a
		// space as separator.
		if (vID.length > 0) directives_.put("JOB_IDS", StringUtil.join(' ', vID));
		return this;
	}
	
	public DirectivesBuilder jobCategory(String sCategory) {
		// sCategory must be non-null: there is no blank check here, and Hashtable.put throws
		// NullPointerException on a null value.
		directives_.put("JOB_CATEGORY", sCategory);
		return this;
	}
	
	public DirectivesBuilder jobMaxAge(long seconds) {
		// Any long, zero or negative included, is stored as its decimal text, so 3600 becomes
		// "3600".
		directives_.put("JOB_MAX_AGE_SECONDS", Long.toString(seconds));
		return this;
	}
	
	public DirectivesBuilder accountLimit(int nOffset, int nCount) {
		return genericLimitDirective("USERACCOUNT_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder roleLimit(int nOffset, int nCount) {
		return genericLimitDirective("USERROLE_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder categoryLimit(int nOffset, int nCount) {
		return genericLimitDirective("APPRESCATEGORY_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder appresLimit(int nOffset, int nCount) {
		return genericLimitDirective("APPRESOURCE_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder taskLimit(int nOffset, int nCount) {
		return genericLimitDirective("TASK_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder projectLimit(int nOffset, int nCount) {
		return genericLimitDirective("PROJECT_LIMIT", nOffset, nCount);
	}
	
	/**
	 * <p>Control whether listing projects should return only a summary, or also include the child items.</p>
	 * 
	 * @param returnSummary If <code>true</code>, only a summary is requested, otherwise the project items are included.
	 * @return MUTATED self, so you can chain your filter operations together
	 */
	public DirectivesBuilder projectSummary(boolean returnSummary) {
		if (returnSummary)
			directives_.put("PROJECT_INCLUDE_ITEMS", "FALSE"); /// a summary means the items are not included
		else
			directives_.put("PROJECT_INCLUDE_ITEMS", "TRUE");
		return this;
	}
	
	public DirectivesBuilder commitLimit(int nOffset, int nCount) {
		return genericLimitDirective("COMMIT_LIMIT", nOffset, nCount);
	}
	
	public DirectivesBuilder commitRepository(String repository) {
		if (repository == null || repository.isEmpty())
			return this;
		directives_.put("COMMIT_REPOSITORY", repository);
		return this;
	}
	
	public DirectivesBuilder commitRepositoryItem(String repositoryItem) {
		if (repositoryItem == null || repositoryItem.isEmpty())
			return this;
		directives_.put("COMMIT_REPOSITORY_ITEM", repositoryItem);
		return this;
	}
	
	public static enum NodeFilter {
		all,registered
	}
	
	/**
	 * <p>Specifies whether to include all Engine Nodes, or only the registered ones.
	 * The directive is set to <code>ALL</code> or <code>REGISTERED</code>; a <code>null</code>
	 * filter leaves the directive unset.</p>
	 */
	public DirectivesBuilder nodeFilter(NodeFilter filter) {
		String sKeyword = null;
		// A null filter returns before touching the map, so a NODE_FILTER value set by an earlier
		// call survives.
		if (filter!=null) {
			switch (filter) {
				case all: sKeyword = "ALL"; break;
				case registered: sKeyword = "REGISTERED"; break;
				default: throw new IllegalArgumentException(MessageFormat.format("Illegal node filter type \"{0}\"",filter));
			}
			directives_.put("NODE_FILTER", sKeyword);
		}
		return this;
	}
}
