package COM.elrolix.web.upload.temp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;

/**
 * A temporary storage for one name and ID: a folder of namespaces, each holding resources.
 */
public class TemporaryStorageManager <T>
{
  final Map<String, StorageNamespace<T>>      namespaces
    = new ConcurrentHashMap <String, StorageNamespace<T>> ();

  final IFactory<T>                           factory;
  private final String                        name;
  private final String                        id;
  private File                                directory;

  public TemporaryStorageManager ( IFactory<T> factory, String sName, String sID )
  {
    this.factory = factory;
    this.name = sName;
    this.id = sID;
  }

  /**
   * The folder of this storage, made on first use.
   */
  synchronized File                           directory ()
    throws IOException
  {
    if ( this.directory == null )
    {
      this.directory = Files.createTempDirectory ( "TTLStore" ).toFile ();
    }
    return ( this.directory );
  }

  /**
   * Returns the namespace of this name, creating it on first use.
   */
  public synchronized StorageNamespace <T>    acquireNamespace ( String sName )
    throws IOException
  {
    StorageNamespace<T> namespace = this.namespaces.get ( sName );
    if ( namespace == null )
    {
      namespace = this.factory.createStorageNamespace ( this, sName );
      this.namespaces.put ( sName, namespace );
    }
    return ( namespace );
  }

  /**
   * Removes the resource from its namespace and deletes its file.
   */
  public void                                 disposeOf ( UniqueResource<?> resource )
  {
    resource.namespace.remove ( resource );
    FileUtils.deleteQuietly ( resource.getFile ());
  }

  /**
   * Disposes of every resource and removes the folder of this storage.
   */
  public synchronized void                    teardown ()
  {
    for ( StorageNamespace<T> namespace : this.namespaces.values ())
    {
      for ( UniqueResource<T> resource : namespace.resources ()) { disposeOf ( resource ); }
    }
    this.namespaces.clear ();
    FileUtils.deleteQuietly ( this.directory );
  }

  public String                               toString ()
  { return ( this.name + '/' + this.id ); }
}
