package COM.elrolix.web.upload.temp;

/**
 * A temporary storage whose resources are given a time to live in milliseconds.
 */
public class TTLStorageManager extends TemporaryStorageManager <Long>
{
  public TTLStorageManager ( TTLFactory factory, String sName, String sID )
  {
    super ( factory, sName, sID );
  }
}
