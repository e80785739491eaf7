/* Stand-in for the toolkit's reactor processor: runs a Reactor over every combination of the reactant iterators. */
package beldetia.reaction;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.iterator.MoleculeIterator;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.List;

public class ConcurrentReactorProcessor {
    private Reactor reactor;
    private MoleculeIterator[] iterators;
    private List<List<Molecule>> inputs;
    private int[] position;
    private long done;
    private long total;

    public void setReactor(Reactor reactor) {
        this.reactor = reactor;
    }

    /** One iterator per reactant; mode 1 (combinatorial, the only mode) takes every combination of their molecules. */
    public void setReactantIterators(MoleculeIterator[] iterators, int mode) {
        this.iterators = iterators;
        this.inputs = null;
    }

    /**
     * The reactions of the next combination that reacts (or their products when the reactor's result type is not 1),
     * null when every combination is done.
     */
    public synchronized Molecule[] react() throws ReactionException {
        if (inputs == null) {
            start();
        }
        while (done < total) {
            Molecule[] reactants = new Molecule[position.length];
            for (int i = 0; i < position.length; i++) {
                reactants[i] = inputs.get(i).get(position[i]);
            }
            for (int i = position.length - 1; i >= 0 && ++position[i] == inputs.get(i).size(); i--) {
                position[i] = 0;
            }
            done++;
            List<RxnMolecule> reactions = reactor.react(reactants);
            if (!reactions.isEmpty()) {
                if (reactor.getResultType() == 1) {
                    return reactions.toArray(new Molecule[0]);
                }
                List<Molecule> products = new ArrayList<>();
                reactions.forEach(r -> products.addAll(List.of(r.getProducts())));
                return products.toArray(new Molecule[0]);
            }
        }
        return null;
    }

    private void start() throws ReactionException {
        if (reactor == null || iterators == null || iterators.length != reactor.getReactantCount()) {
            throw new ReactionException("One reactant iterator is needed for each reactant of the reaction");
        }
        inputs = new ArrayList<>();
        total = 1;
        for (MoleculeIterator it : iterators) {
            inputs.add(Lists.newArrayList(it));
            total *= inputs.get(inputs.size() - 1).size();
        }
        position = new int[iterators.length];
        done = 0;
    }

    /** Share of the combinations done, 0..1. */
    public double getProgress() {
        return inputs == null ? 0 : total == 0 ? 1 : (double) done / total;
    }

    public void cleanup(int mode) {
        reactor = null;
        iterators = null;
        inputs = null;
    }
}
