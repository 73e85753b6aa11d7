package COM.elrolix.utility;

/**
 * Constants shared by the utility classes; servlets take them in by implementing this interface.
 */
public interface IUtilityConstants
{
}
