/* Stand-in for the toolkit's searcher factory. */
package com.beldetia.search;

public final class SimpleSearcherFactory {
    private SimpleSearcherFactory() {
    }

    /** A searcher that aromatizes query and target (one aromaticity model for every method). */
    public static SimpleSearcher createAromatizedSearcher(AromatizationMethod method) {
        return new SimpleSearcher();
    }
}
