/* Stand-in for the host platform's licence state. It holds no licence and none can be granted. */
package beldetia.jchem.ws2base.util.license;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

public final class LicenseState {

    public enum LicenseType {
        WEBSERVICES, PLEXUS, PLEXUS_DESIGN
    }

    private static final LicenseState INSTANCE = new LicenseState();

    private final Set<LicenseType> held = ImmutableSet.of();

    private LicenseState() {
    }

    public static LicenseState getInstance() {
        return INSTANCE;
    }

    /** True when at least one of the given licences is held. */
    public boolean hasAny(Set<LicenseType> licenses) {
        return !Collections.disjoint(held, licenses);
    }
}
