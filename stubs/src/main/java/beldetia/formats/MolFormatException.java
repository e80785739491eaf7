/* Stand-in for the toolkit's MolFormatException: text that is not a structure in a known format. */
package beldetia.formats;

import java.io.IOException;

public class MolFormatException extends IOException {
    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
