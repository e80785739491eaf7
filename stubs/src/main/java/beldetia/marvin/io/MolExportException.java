/* Stand-in for the toolkit's MolExportException: a structure that cannot be written in the asked format. */
package beldetia.marvin.io;

import java.io.IOException;

public class MolExportException extends IOException {
    public MolExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
