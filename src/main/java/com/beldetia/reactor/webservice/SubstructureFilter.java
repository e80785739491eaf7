/*
 * Keeps only the molecules that contain a fixed query structure. The query is aromatized once,
 * when the filter is built. Each accept call creates a searcher that uses general aromatization,
 * sets the query on it, then tries each given molecule as the target in turn.
 */
package com.beldetia.reactor.webservice;

import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;

import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubstructureFilter implements MoleculeFilter {

    private static final Logger LOGGER =  LoggerFactory.getLogger(SubstructureFilter.class);

    private final Molecule substructure;

    public SubstructureFilter(Molecule substructure) {
        // general aromatization
        substructure.aromatize(2);
        this.substructure = substructure;
    }

    @Override
    public List<Molecule> accept(Molecule... product) {
        List<Molecule> accepted = new ArrayList<Molecule>();
        // With no query, or an empty one, every input passes, so the result is the inputs in their
        // given order.
        if(substructure == null || substructure.isEmpty()) {
            accepted.addAll(Arrays.asList(product));
            return accepted;
        }
        // The searcher is a local created on each call, so separate calls never share its target.
        SimpleSearcher search = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL);
        search.setQuery(substructure);
        for (Molecule molecule : product) {
            search.setTarget(molecule);
            try {
                // Only whether one hit exists matters. A molecule whose search throws is logged,
                // left out, and the loop moves on to the next one.
                if(search.findNextHit() != null) {
                    accepted.add(molecule);
                }
            } catch (SearchException e) {
                LOGGER.error("Failure during substructure filtering.", e);
            }
        }
        return accepted;
    }

}
