/*
 * Builds one ProgressableIterator per reactant slot, each linked to the iterator of the slot after
 * it (null for the last slot), which is why the slots are filled from last to first. With several
 * lists, the last reactantCount lists are used in order. For example, three lists and two
 * reactants put inputs[1] in slot 0 and inputs[2] in slot 1, leaving inputs[0] unused. With a
 * single list, every slot iterates that same list.
 */
package com.beldetia.reactor.webservice;

import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

public class AdvancedCombinatorialInputBuilder {

    private final List<List<Molecule>> inputs;
    private final Integer reactantCount;

    public AdvancedCombinatorialInputBuilder(List<List<Molecule>> inputs, Integer reactantCount) {
        this.inputs = inputs;
        // A null count means one reactant slot per input list.
        this.reactantCount = reactantCount == null ? inputs.size() : reactantCount;
    }

    public MoleculeIterator[] getInputIterators() {
        MoleculeIterator[] inputIterators = new MoleculeIterator[reactantCount];
        // An empty input list reaches the else branch, where getOnlyElement throws.
        if (inputs.size() > 1) { //0: no inputs, 1: use the same input
            Preconditions.checkState(inputs.size() >= reactantCount, "Not enough reactants in input!");
            Iterator<List<Molecule>> inputsIterator = Iterables.limit(Lists.reverse(inputs), reactantCount).iterator();
            for (int i = reactantCount; i > 0; i--) {
                List<Molecule> input = inputsIterator.next();
                inputIterators[i - 1] = new ProgressableIterator(input.iterator(), input.size(),
                        (i == reactantCount ? null : inputIterators[i]));
            }
        } else {
            List<Molecule> singleInput = Iterables.getOnlyElement(inputs);
            for (int i = reactantCount; i > 0; i--) {
                inputIterators[i - 1] = new ProgressableIterator(singleInput.iterator(), singleInput.size(),
                        (i == reactantCount ? null : inputIterators[i]));
            }
        }
        return inputIterators;
    }
}
