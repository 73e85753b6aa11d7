package COM.elrolix.web.template;

/**
 * The places a ScopeReader keeps names in, in the order an Expression searches them.
 */
public enum Scope
{
	Page, Request, Session, Application
}
