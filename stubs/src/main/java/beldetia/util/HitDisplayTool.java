/* Stand-in for the toolkit's hit display tool: a copy of the target with the atoms of the query's hit marked (atom property "hit"). */
package beldetia.util;

import beldetia.enumeration.supergraph.SupergraphException;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.struc.CdkSupport;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import com.google.common.collect.ObjectArrays;
import java.util.Iterator;

public class HitDisplayTool {
    private final HitColoringAndAlignmentOptions options;
    private final Molecule query;

    public HitDisplayTool(HitColoringAndAlignmentOptions options, MolSearchOptions searchOptions, Molecule query) {
        this.options = options;
        this.query = query;
    }

    /**
     * The marked copy, or null when the query is not found. A reaction query is searched reactant by reactant among
     * the target reaction's reactants; a molecule query among all structures of the target.
     */
    public Molecule getHit(Molecule target) throws SearchException, SupergraphException {
        if (query == null) {
            throw new SearchException("No query", null);
        }
        Molecule copy = target.clone();
        RxnMolecule queryRxn = RxnMolecule.getReaction(query);
        RxnMolecule targetRxn = RxnMolecule.getReaction(copy);
        Molecule[] queries = queryRxn == null ? new Molecule[] {query} : queryRxn.getReactants();
        Molecule[] targets = targetRxn == null ? new Molecule[] {copy} : queryRxn != null ? targetRxn.getReactants()
                : ObjectArrays.concat(ObjectArrays.concat(targetRxn.getReactants(), targetRxn.getAgents(), Molecule.class),
                        targetRxn.getProducts(), Molecule.class);
        for (Molecule q : queries) {
            if (!mark(q, targets)) {
                return null;
            }
        }
        return copy;
    }

    private boolean mark(Molecule q, Molecule[] targets) {
        for (Molecule t : targets) {
            Iterator<int[]> hits = CdkSupport.matches(q.container(), t.container()).iterator();
            if (hits.hasNext()) {
                for (int index : options.isColoringEnabled() ? hits.next() : new int[0]) {
                    t.container().getAtom(index).setProperty("hit", true);
                }
                return true;
            }
        }
        return false;
    }
}
