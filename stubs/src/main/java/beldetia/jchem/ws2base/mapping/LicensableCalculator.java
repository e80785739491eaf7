/* Stand-in for the host platform's licensable calculator: a calculator kind naming the licences it needs. */
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.util.license.LicenseState;

import java.util.Set;

public interface LicensableCalculator {

    Set<LicenseState.LicenseType> getLicenses();
}
