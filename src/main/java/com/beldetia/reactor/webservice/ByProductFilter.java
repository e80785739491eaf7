/*
 * Drops the products at the listed 1-based positions from each product set given to accept. The
 * positions are parsed once, at construction, into sorted zero-based indices, and accept removes
 * them from a copy of the input.
 */
package com.beldetia.reactor.webservice;

import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes components of given indices.
 *
 */
public class ByProductFilter implements MoleculeFilter {

    private final static Logger LOGGER = LoggerFactory.getLogger(ByProductFilter.class);

    private final int[] byProductIndices;

    public ByProductFilter(String byProducts) {
        byProductIndices = convertToIntArray(byProducts);
    }

    /**
     * A null string gives no indices. Entries that Integer.parseInt rejects, including ones with
     * spaces, become -1 and are ignored later; "0" also becomes -1.
     */
    private static int[] convertToIntArray(String byProducts) {
        if (byProducts == null) {
            return new int[0];
        }
        String[] indexStrings = byProducts.split(",");
        int[] indices = new int[indexStrings.length];
        for (int i = 0; i < indices.length; i++) {
            try {
                //  convert to zero-based index representation
                indices[i] = Integer.parseInt(indexStrings[i]) - 1;
            } catch (NumberFormatException e) {
                indices[i] = -1;
                LOGGER.warn(byProducts + " cannot be parsed as byProduct property.", e);
            }
        }
        Arrays.sort(indices);
        return indices;
    }
    
    @Override
    public List<Molecule> accept(Molecule... product) {
        List<Molecule> mainProducts = new ArrayList<Molecule>();
        mainProducts.addAll(Arrays.asList(product));
        // Removing from the highest index down keeps the lower indices on their original products:
        // "1,3" on [A,B,C,D] gives [0,2], so C goes first, then A, leaving [B,D]. Indices past the
        // list size are skipped.
        for (int i = byProductIndices.length - 1; i >= 0; i--) {
            if (byProductIndices[i] > -1 && mainProducts.size() > byProductIndices[i]) {
                mainProducts.remove(byProductIndices[i]);
            }
        }
        return mainProducts;
    }    
}
