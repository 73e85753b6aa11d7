package COM.elrolix.web.upload.temp;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A named folder of a temporary storage, holding resources told apart by their IDs.
 */
public class StorageNamespace <T>
{
  private final TemporaryStorageManager<T>    manager;
  private final File                          directory;
  private final AtomicLong                    nextID = new AtomicLong ();
  private final Map<Long, UniqueResource<T>>  resources
    = new ConcurrentHashMap <Long, UniqueResource<T>> ();

  public StorageNamespace ( TemporaryStorageManager<T> manager, String sName )
    throws IOException
  {
    this.manager = manager;
    this.directory = new File ( manager.directory (), sName );
    if ( ! this.directory.isDirectory () && ! this.directory.mkdirs ())
    {
      throw ( new IOException ( "Unable to create directory: " + this.directory ));
    }
  }

  File                                        directory ()
  { return ( this.directory ); }

  /**
   * The resources of this namespace not yet disposed of.
   */
  public Collection <UniqueResource<T>>       resources ()
  { return ( this.resources.values ()); }

  /**
   * Creates a resource under a new ID, living as long as the lifetime says.
   */
  public UniqueResource <T>                   createResource ( String sName, T lifetime )
  {
    final long nID = this.nextID.incrementAndGet ();
    final UniqueResource<T> resource
      = this.manager.factory.createUniqueResource ( this, sName, nID, lifetime );

    this.resources.put ( nID, resource );
    return ( resource );
  }

  void                                        remove ( UniqueResource<?> resource )
  { this.resources.remove ( resource.id ); }
}
