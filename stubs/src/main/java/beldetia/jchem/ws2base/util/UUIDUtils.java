/* Stand-in for the host platform's UUIDUtils: random UUID strings. */
package beldetia.jchem.ws2base.util;

import java.util.UUID;

public final class UUIDUtils {

    private UUIDUtils() {
    }

    public static String randomUUID() {
        return UUID.randomUUID().toString();
    }
}
