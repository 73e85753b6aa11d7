package COM.elrolix.web.upload;

import java.io.IOException;

/**
 * Thrown when an uploaded archive ends before its entries do.
 */
public class CorruptedArchiveException extends IOException {

    private static final long serialVersionUID = 1833510398166735104L;

    public CorruptedArchiveException(String sMessage) {
        super(sMessage);
    }

}
