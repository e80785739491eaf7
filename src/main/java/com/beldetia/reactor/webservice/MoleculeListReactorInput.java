/*
 * Supplies reactor input from an immutable list of MoleculeListWithMeta sources, either one per
 * reactant or a single source shared by every reactant. getInputIterators passes a converted view
 * of the sources to AdvancedCombinatorialInputBuilder. Statistics lookups go by index when there
 * are several sources and return the single source's statistics for any index when there is one.
 */
package com.beldetia.reactor.webservice;

import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import com.beldetia.reactor.webservice.dto.DatabaseRef;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

class MoleculeListReactorInput implements ReactorInput {

    private final List<MoleculeListWithMeta> inputs;

    MoleculeListReactorInput(MoleculeListWithMeta singleSource) {
        this.inputs = ImmutableList.of(singleSource);
    }

    MoleculeListReactorInput(Iterable<MoleculeListWithMeta> sources) {
        this.inputs = ImmutableList.copyOf(sources);
    }

    private List<List<Molecule>> getInputMolecules() {
        // Guava's Lists.transform gives a lazy view, so each Molecule is converted again every
        // time it is accessed.
        return Lists.transform(this.inputs, MoleculeListWithMeta.toMoleculeList());
    }

    @Override
    public MoleculeIterator[] getInputIterators(Integer reactantCount) {
        AdvancedCombinatorialInputBuilder inputBuilder = new AdvancedCombinatorialInputBuilder(getInputMolecules(), reactantCount);
        return inputBuilder.getInputIterators();
    }

    @Override
    public PropertiesStatistics getReactantPropertiesStatistics(int index) {
        // With two sources, index 2 matches neither branch and yields null. With one source, index
        // 3 still returns that source's statistics.
        if (this.inputs.size() > 1 && index < this.inputs.size()) {
            MoleculeListWithMeta input = this.inputs.get(index);
            return input == null ? null : input.getPropertiesStatistics();
        } else if (this.inputs.size() == 1) {
            MoleculeListWithMeta input = this.inputs.get(0);
            return input == null ? null : input.getPropertiesStatistics();
        } else {
            return null;
        }
    }

    @Override
    public List<DatabaseRef> getReactantDatabaseRefs() {
        // Copied into a mutable list; an entry is null for a source built without a database
        // reference.
        return Lists.newArrayList(Lists.transform(this.inputs, MoleculeListWithMeta::getDatabaseRef));
    }

    public List<MoleculeListWithMeta> getInputs() {
        return inputs;
    }

}
