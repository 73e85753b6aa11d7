package COM.elrolix.web.upload.temp;

import java.io.IOException;

/**
 * Creates the parts of a temporary storage: managers, their namespaces and the resources in them.
 * T is the kind of lifetime a resource is given when it is created.
 */
public interface IFactory <T>
{
  TemporaryStorageManager <T>                 createTemporaryStorageManager (
                                                String sName, String sID );

  UniqueResource <T>                          createUniqueResource (
                                                StorageNamespace <T> namespace, String sName,
                                                long nID, T lifetime );

  StorageNamespace <T>                        createStorageNamespace (
                                                TemporaryStorageManager <T> manager, String sName )
    throws IOException;
}
