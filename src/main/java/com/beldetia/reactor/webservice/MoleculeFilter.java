package com.beldetia.reactor.webservice;

import beldetia.struc.Molecule;

import java.util.List;

/**
 * Contract for picking and weeding out molecules from reactiton enumeration.
 * Filters will be chained and applied in their order of definition.
 *
 */
public interface MoleculeFilter {

    /**
     * Accepts a certain set of molecules and returns the picked members.
     *
     * @param product - the entire result of reaction enumeration a one-by-one
     * product set.
     * @return the input molecules that did not have to be weeded out yet.
     */
    List<Molecule> accept(Molecule... product);
}
