/*
 * Lists the reactor calculator types as enum constants, each reporting the license types it can be
 * used under.
 */
package com.beldetia.reactor.webservice.mapping;

import beldetia.jchem.ws2base.mapping.LicensableCalculator;
import beldetia.jchem.ws2base.util.license.LicenseState;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public enum ReactorCalculator implements LicensableCalculator {
    reactionAnalysis;

    /**
     * getLicenses hands out this instance itself, and because the set is immutable, any attempt to
     * modify it throws.
     */
    private final Set<LicenseState.LicenseType> licenses = ImmutableSet.of (
        LicenseState.LicenseType.WEBSERVICES, LicenseState.LicenseType.PLEXUS, LicenseState.LicenseType.PLEXUS_DESIGN
    );
    
    public Set<LicenseState.LicenseType> getLicenses() {
        return licenses;
    }
}
