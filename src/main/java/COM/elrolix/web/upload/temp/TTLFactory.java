/*
 * Keeps a registry of time-limited temporary storage managers and expires the resources they hold.
 * Managers are created through acquireInstance or createTemporaryStorageManager and stored under a
 * name/ID key. createUniqueResource gives each resource an expiration clamped to the configured
 * range. A background thread started by the constructor wakes about once a minute, locks the
 * factory, gathers every expired TTL resource from every manager's namespaces and asks the owning
 * manager to dispose of it. teardown stops that thread first and only then tears down each
 * registered manager.
 */
package COM.elrolix.web.upload.temp;

import COM.elrolix.utility.ds.ArrayListExt;

import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class TTLFactory implements IFactory <Long> , Serializable
{
  /**
   * Volatile so the poller thread sees the false written by teardown without taking the lock; it
   * is checked at the top of each pass.
   */
  private volatile boolean                       running;
  
  /**
   * Runs poll on its own thread; started by the constructor and stopped only by teardown.
   */
  private final Thread poller = new Thread ( "TTLStoreFactory-Poller" ) { public void run() { poll(); }};
  private final TTLConfiguration                 configuration;
  /**
   * Keyed by createMapKey of context name and ID; the sweep, acquireInstance and
   * createTemporaryStorageManager all hold the factory's lock while using it.
   */
  private final Map<String, TemporaryStorageManager<Long>>  storemans
    = new Hashtable <String, TemporaryStorageManager<Long>> ();

  TTLFactory ( TTLConfiguration configuration )
  {
    this.configuration = configuration;
    
    // Set before start, so the new thread cannot read the default false and exit at once.
    this.running = true;
    this.poller.start();
  }
  
  private void                                poll()
  {
    final String sLineSeparator = System.getProperty ( "line.separator" );
    Logger.getLogger ( TTLFactory.class.getName ()).fine (
      MessageFormat.format (
        "TTL temporary storage factory clean-up thread ({0}) starting-up",
        Thread.currentThread ().getName ()));
    
    // Each pass sweeps under the lock, logs and swallows any exception, then sleeps; only teardown
    // ends the loop.
    while ( running )
    {
      try
      {
        // The factory lock keeps the synchronized factory methods from adding managers while a
        // sweep walks the map.
        synchronized ( this )
        {
          // One timestamp for the whole pass, so every resource is judged against the same
          // instant.
          final Date dtNow = new Date ();

          // Pairs each expired resource with the manager that holds it, so disposal goes to the
          // owning manager; toString lets the log show the resource.
          class       Dispose
          {
            public final TemporaryStorageManager<Long> storeman;
            public final TTLUniqueResource             resource;
            
            public      Dispose (
              TemporaryStorageManager<Long> storeman, TTLUniqueResource resource )
            { this.storeman = storeman; this.resource = resource; }
            
            public void dispose () { this.storeman.disposeOf ( this.resource ); }
            
            public String toString () { return this.resource.toString (); }
          }
          
          // Expired resources are gathered first and disposed of only after all three loops
          // finish, so no disposal runs while the namespace collections are still being walked.
          final List<Dispose>   disposes = new LinkedList<Dispose> ();
          
          for ( TemporaryStorageManager<Long> storeman : this.storemans.values ())
          {
            for ( StorageNamespace <?> namespace : storeman.namespaces.values ())
            {
              for ( UniqueResource<?> resource : namespace.resources ())
              {
                // Resources created without a TTL are plain UniqueResource objects and are
                // skipped, so they never expire here.
                if ( resource instanceof TTLUniqueResource )
                {
                  final TTLUniqueResource ttlResource = ( TTLUniqueResource ) resource;
                  
                  if ( ttlResource.isExpired ( dtNow ))
                  {
                    disposes.add ( new Dispose ( storeman, ttlResource ));
                  }
                }
              }
            }
          }
          
          if ( ! disposes.isEmpty ())
          {
            Logger.getLogger ( TTLFactory.class.getName ()).fine (
              MessageFormat.format (
                "TTL exceeded for the following URIs: ''{0}''" + sLineSeparator +
                "Disposing of these resources",
                ( new ArrayListExt ( disposes )).join ( sLineSeparator + "\t- " )));
              
            for ( Dispose dispose : disposes ) { dispose.dispose (); }
          }
        }
      }
      catch ( Exception e )
      {
        // A failed pass is only logged; the next pass rescans every manager from scratch.
        Logger.getLogger ( TTLFactory.class.getName ()).severe (
          MessageFormat.format (
            "Received exception in poller (will ignore): {0}", e ));
      }
      
      try
      {
        // 60000 ms gives at most one sweep a minute; the interrupt from teardown cuts this sleep
        // short so the loop can see that running is false.
        Thread.sleep ( 60000 );
      }
      catch ( InterruptedException e )
      {
        /* Just keep going. */
      }
    }
  }
  
  /**
   * Clamps the requested TTL to the configured range, then adds it to the current time in
   * milliseconds. With ttl0 = 1000 and ttlN = 60000, a ttl of 500 gives now + 1000, 90000 gives
   * now + 60000, and 5000 is kept. Because max is applied last, ttl0 wins if it is larger than
   * ttlN.
   */
  private Date                                createExpiration ( long ttl )
  {
    return ( new Date (( new Date ()).getTime () +
      Math.max (
        this.configuration.ttl0, Math.min ( this.configuration.ttlN, ttl ))));
  }
  
  void                                        teardown()
  {
    // Cleared before the interrupt, so the woken thread leaves the loop instead of sleeping again.
    this.running = false;
    this.poller.interrupt ();
    
    try
    {
      // Waits for any sweep in progress to finish, so no disposal overlaps the manager teardown
      // below.
      this.poller.join ();
    }
    catch ( InterruptedException e )
    {
      Logger.getLogger ( TTLFactory.class.getName ()).warning (
        "Could not stop TTL thread, continuing tear-down anyhow" );
    }
    
    for ( TemporaryStorageManager<Long> storeman : this.storemans.values ()) storeman.teardown ();
  }
  
  /**
   * For example, name "ctx" and ID "bob" give the key "ctx/bob".
   */
  private String                              createMapKey ( String sName, String sID )
  { return sName + '/' + sID; }
  
  @Override
  public synchronized TemporaryStorageManager <Long> createTemporaryStorageManager (
                                                String sName, String sID )
  {
    // Always builds a new manager and replaces whatever was registered under the same key.
    TemporaryStorageManager<Long> storeman = new TTLStorageManager ( this, sName, sID );
    
    this.storemans.put ( createMapKey ( sName, sID ), storeman );
    
    return ( storeman );
  }
  
  @Override
  public UniqueResource                       createUniqueResource (
                                                StorageNamespace namespace, String sName,
                                                long nID, Long ttl )
  {
    // A TTL of null or -1 means no expiry, giving a plain resource that the poller ignores. Any
    // other value, including 0 or other negatives, is clamped by createExpiration.
    return (( ttl == null ) || ( ttl == -1 ) // Indefinite
      ? new UniqueResource ( namespace, sName, nID )
      : new TTLUniqueResource ( namespace, sName, nID, this.createExpiration ( ttl )));
  }
  
  @Override
  public StorageNamespace                     createStorageNamespace (
                                                TemporaryStorageManager manager, String sName )
    throws IOException
  {
    return ( new StorageNamespace ( manager, sName ));
  }
  
  /**
   * Synchronized, so two callers asking for the same key at once get the same manager instead of
   * two.
   */
  public synchronized TemporaryStorageManager <Long> acquireInstance ( String sContextName, String sUserName )
  {
    final String sKey = this.createMapKey ( sContextName, sUserName );
    
    if ( this.storemans.containsKey ( sKey ))
    {
      return ( this.storemans.get ( sKey ));
    }
    else
    {
      final TemporaryStorageManager<Long> storeman
        = this.createTemporaryStorageManager ( sContextName, sUserName );
      
      this.storemans.put ( sKey, storeman );
      
      return ( storeman );
    }
  }
  
  /**
   * Lookup only: it never creates a manager and throws IllegalArgumentException until
   * acquireInstance or createTemporaryStorageManager has registered this key.
   */
  public TemporaryStorageManager <Long>       getInstance ( String sContextName, String sUserName )
  {
    final TemporaryStorageManager<Long> storeman = this.storemans.get ( this.createMapKey ( sContextName, sUserName ));
    
    if ( storeman == null )
    {
      throw ( new IllegalArgumentException (
        MessageFormat.format (
          "The TTL storage manager identified by ''{0}'' for user ''{1}'' does not exist",
          sContextName, sUserName )));
    }
    
    return ( storeman );
  }
}
