package COM.elrolix.web.upload.temp;

import java.io.Serializable;

/**
 * The bounds, in milliseconds, that the time to live of a TTL resource is clamped to, and the
 * creation and tear-down of the factories using them.
 */
public class TTLConfiguration implements Serializable
{
  private static final long serialVersionUID = 6020462180453927361L;

  /** The shortest time to live a resource gets. */
  public final long                           ttl0;
  /** The longest time to live a resource gets. */
  public final long                           ttlN;

  public TTLConfiguration ( long ttl0, long ttlN )
  {
    this.ttl0 = ttl0;
    this.ttlN = ttlN;
  }

  /**
   * Creates a factory whose poller disposes of expired resources until it is torn down.
   */
  public TTLFactory                           createFactory ()
  { return ( new TTLFactory ( this )); }

  /**
   * Stops the poller of the factory and tears down its storage managers.
   */
  public static void                          teardown ( TTLFactory factory )
  { factory.teardown (); }
}
