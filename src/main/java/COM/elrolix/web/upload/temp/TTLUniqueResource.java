/*
 * A resource of a TTL storage that keeps its expiration time and tells whether a given moment has
 * reached it.
 */
package COM.elrolix.web.upload.temp;

import java.util.Date;

/**
 * A resource that expires at a given time.
 */
public class TTLUniqueResource extends UniqueResource <Long>
{
  private final Date                          expiration;

  public TTLUniqueResource ( StorageNamespace<Long> namespace, String sName, long nID, Date expiration )
  {
    super ( namespace, sName, nID );
    this.expiration = expiration;
  }

  /**
   * The expiration moment itself already counts: with dtNow equal to the expiration, before is
   * false, so the resource is expired.
   */
  public boolean                              isExpired ( Date dtNow )
  { return ( ! dtNow.before ( this.expiration )); }
}
