/*
 * Gives the reactor its reactant molecules as iterators for each reactant index, plus property
 * statistics for each reactant and database references for the reactants.
 */
package com.beldetia.reactor.webservice;

import beldetia.jchem.ws2common.importer.PropertiesStatistics;
import beldetia.util.iterator.MoleculeIterator;

import com.beldetia.reactor.webservice.dto.DatabaseRef;

import java.util.List;

public interface ReactorInput {

    public MoleculeIterator[] getInputIterators(Integer reactantIndex);
    public PropertiesStatistics getReactantPropertiesStatistics(int reactantIndex);
    public List<DatabaseRef> getReactantDatabaseRefs();
}
