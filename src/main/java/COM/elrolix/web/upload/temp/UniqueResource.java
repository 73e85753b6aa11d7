package COM.elrolix.web.upload.temp;

import java.io.File;

/**
 * A file of a namespace, unique by its ID; it stays until it is disposed of.
 */
public class UniqueResource <T>
{
  final StorageNamespace<T>                   namespace;
  final String                                name;
  final long                                  id;

  public UniqueResource ( StorageNamespace<T> namespace, String sName, long nID )
  {
    this.namespace = namespace;
    this.name = sName;
    this.id = nID;
  }

  /**
   * The file holding the content of this resource.
   */
  public File                                 getFile ()
  { return ( new File ( this.namespace.directory (), this.id + "-" + this.name )); }

  public String                               toString ()
  { return ( getFile ().toURI ().toString ()); }
}
