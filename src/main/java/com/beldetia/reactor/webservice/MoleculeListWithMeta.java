package com.beldetia.reactor.webservice;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.struc.Molecule;

import com.beldetia.reactor.webservice.dto.DatabaseRef;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.AbstractList;
import java.util.List;

/**
 * A read-only List<ChMolecule> over the wrapped molecules, carrying the property statistics and
 * optional database reference that describe them. get and size delegate to the wrapped list and
 * AbstractList builds iteration on them, while its add, set and remove throw
 * UnsupportedOperationException. The list is stored as given, so changes made through getMolecules
 * or by the caller show through get and size.
 */
class MoleculeListWithMeta extends AbstractList<ChMolecule> {

    private final List<ChMolecule> molecules;
    private final PropertiesStatistics propertiesStatistics;
    private final DatabaseRef databaseRef;

    /**
     * Used by MoleculeListReactorInput. Both levels are lazy Guava views, so each ChMolecule is
     * converted with getDisplayMoleculeWithAdditionalData on every access rather than once.
     */
    public static Function<List<ChMolecule>, List<Molecule>> toMoleculeList() {
        return new Function<List<ChMolecule>, List<Molecule>>() {
            @Override
            public List<Molecule> apply(List<ChMolecule> input) {
                return Lists.transform(input, new Function<ChMolecule, Molecule>() {
                    @Override
                    public Molecule apply(ChMolecule input) {
                        return input.getDisplayMoleculeWithAdditionalData(null, true);
                    }
                });
            }
        };
    }

    MoleculeListWithMeta() {
        // Starts with an empty mutable list, empty statistics and no database reference.
        this(Lists.newArrayList(), new PropertiesStatistics(), null);
    }

    MoleculeListWithMeta(List<ChMolecule> molecules, PropertiesStatistics propertiesStatistics, DatabaseRef databaseRef) {
        this.molecules = molecules;
        this.propertiesStatistics = propertiesStatistics;
        this.databaseRef = databaseRef;
    }

    public List<ChMolecule> getMolecules() {
        return molecules;
    }

    public PropertiesStatistics getPropertiesStatistics() {
        return propertiesStatistics;
    }

    @Override
    public ChMolecule get(int index) {
        return molecules.get(index);
    }

    @Override
    public int size() {
        return molecules.size();
    }

    public DatabaseRef getDatabaseRef() {
        return databaseRef;
    }
}
