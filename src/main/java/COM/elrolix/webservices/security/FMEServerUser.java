/*
 * Pairs a credential with an optional extra object, and stores the current user in an HTTP session
 * using the class name as the attribute key. Most constructors funnel into the
 * credential-plus-extra one, building a BasicCredential from a name and password where those are
 * given. The identity constructor instead rebuilds the credential under a new name, keeping the
 * password of a BasicCredential. Equality and the hash code depend on both the credential and the
 * extra object.
 */
package COM.elrolix.webservices.security;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

public class FMEServerUser implements Serializable {

  private static final long serialVersionUID = 3457015975461783580L;

  private final Credential credential_;
  private final Object extra_;
  public FMEServerUser(final HTTPBasicAuthentication auth) {
    this(auth.getUsername(),auth.getPassword());
  }

  public FMEServerUser(final String sName,
                                      final String sPassword) {
    this(sName,sPassword,null);
  }

  public FMEServerUser(final String sName,
                                      final String sPassword,
                                      final Object oExtra) {
    this(new BasicCredential(sName,sPassword),oExtra);
  }

  public FMEServerUser(final Credential credential) {
    this(credential,null);
  }

  public FMEServerUser(final Credential credential,
                                      final Object oExtra) {
    credential_ = credential;
    extra_ = oExtra;
  }

  /**
   * Keeps the password only from a BasicCredential. Any other credential type yields a null
   * password under the new identity, and the extra object is always dropped.
   */
  public FMEServerUser(final String identity, final Credential credential) {
    String sPassword = null;
    if (credential instanceof BasicCredential) {
      sPassword = ((BasicCredential)credential).password();
    }
    credential_ = new BasicCredential(identity,sPassword);
    extra_ = null;
  }

  public String getUsername() {
    // A null credential reads as an empty user name rather than null.
    return credential_ == null ? "" : credential_.username();
  }

  public Credential getCredential() {
    return credential_;
  }

  public Object getExtra() {
    return extra_;
  }

  public String getDisplayName() {
    return getUsername();
  }

  /**
   * Changes the password in place. Credentials of any type other than BasicCredential are left
   * unchanged.
   */
  public void setPassword(final String sPassword) {
    if (credential_ != null && credential_ instanceof BasicCredential) {
      ((BasicCredential)credential_).setPassword(sPassword);
    }
  }

  /**
   * sess must be non-null, because unlike getCurrentUser this method has no null check.
   */
  public static void setCurrentUser(final HttpSession sess,
                                    final FMEServerUser u) {
    sess.setAttribute(FMEServerUser.class.getName(),u);
  }

  public static FMEServerUser getCurrentUser(final HttpSession sess) {
    return sess == null ? null : (FMEServerUser)sess.getAttribute(FMEServerUser.class.getName());
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Combines extra first and then credential, using the usual multiplier of 31. For example,
    // when both are null the result is 31*(31*1+0)+0 = 961.
    result = prime * result + hashCode(extra_);
    result = prime * result + hashCode(credential_);
    return result;
  }

  private static int hashCode(final Object o) {
    return (o == null) ? 0 : o.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Requires an exact class match, so a subclass instance never equals a plain FMEServerUser.
    if (getClass() != obj.getClass())
      return false;
    final FMEServerUser other = (FMEServerUser) obj;
    return equals(extra_, other.extra_) &&
        equals(credential_, other.credential_);
  }

  private static <T> boolean equals(final T o1, final T o2) {
    // Null matches only null. Otherwise, the first value's equals method decides.
    return o1 == null ? o1 == o2 : o1.equals(o2);
  }

}
