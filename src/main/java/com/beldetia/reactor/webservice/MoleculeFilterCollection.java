/*
 * Chains filters: accept gives each filter the previous filter's output, in the order the filters
 * were added.
 */
package com.beldetia.reactor.webservice;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Applies the added filters one after the other.
 */
public class MoleculeFilterCollection implements MoleculeFilter {

    private final List<MoleculeFilter> filters = new ArrayList<MoleculeFilter>();

    public void addFilter(MoleculeFilter... filter) {
        for (int i = 0; i < filter.length; i++) {
            filters.add(filter[i]);
        }
    }

    @Override
    public List<Molecule> accept(Molecule... product) {
        // Working on a copy means that with no filters the result is backed by this copy, not the
        // caller's array. The result is a fixed-size list, so adding or removing through it
        // throws.
        Molecule[] stillAccepted = new Molecule[product.length];
        System.arraycopy(product, 0, stillAccepted, 0, product.length);
        for (MoleculeFilter filter : filters) {
            stillAccepted = filter.accept(stillAccepted).toArray(new Molecule[0]);
        }
        return Arrays.asList(stillAccepted);

    }
}
