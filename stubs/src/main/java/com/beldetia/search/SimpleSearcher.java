/* Stand-in for the toolkit's simple substructure searcher: the hits of a query in a target, both aromatized, through CDK. */
package com.beldetia.search;

import beldetia.sss.search.SearchException;
import beldetia.struc.CdkSupport;
import beldetia.struc.Molecule;
import java.util.Iterator;

public class SimpleSearcher {
    private Molecule query;
    private Molecule target;
    private Iterator<int[]> hits;

    SimpleSearcher() {
    }

    public void setQuery(Molecule query) {
        this.query = query;
        hits = null;
    }

    public void setTarget(Molecule target) {
        this.target = target;
        hits = null;
    }

    /** The next hit (the target atom index of each query atom), or null when there is no more. */
    public int[] findNextHit() throws SearchException {
        if (query == null || target == null) {
            throw new SearchException("Query and target must be set before searching", null);
        }
        if (hits == null) {
            hits = CdkSupport.matches(query.container(), target.container()).iterator();
        }
        return hits.hasNext() ? hits.next() : null;
    }
}
