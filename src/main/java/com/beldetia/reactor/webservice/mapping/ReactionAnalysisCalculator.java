/*
 * Splits a reaction into its reactant, product and agent molecules plus any text boxes, and
 * collects them into one complex field result. The factory in this package builds it from a
 * default parameter JSON. getProcessor returns a lambda that the parallel processor calls for each
 * input molecule; that lambda reads neither params nor baseUri.
 */
package com.beldetia.reactor.webservice.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.MoleculeExt;
import beldetia.jchem.ws2base.util.ParallelProcessor;
import beldetia.jchem.ws2common.dto.FieldSource;
import beldetia.jchem.ws2common.dto.FieldType;
import beldetia.jchem.ws2common.dto.HeaderInfo;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.google.common.base.Preconditions;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

public class ReactionAnalysisCalculator extends ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, JsonObject> {
    
    public ReactionAnalysisCalculator(String defaultParamsJson) {
        super(defaultParamsJson, JsonObject.class);
    }

    @Override
    public ParallelProcessor.Processor<AdvancedFieldResult, ChMolecule, FieldMapperContext> getProcessor(JsonObject params, URI baseUri) {
        return (input, ctx) -> {
            Molecule molecule = input.getMolecule();
            // Input that is not a reaction fails here with IllegalArgumentException, so the cast
            // below only ever sees a reaction.
            Preconditions.checkArgument(molecule.isReaction(), "Input molecule is not a reaction!");
            RxnMolecule rx = (RxnMolecule) molecule;
            AdvancedFieldResult result = new AdvancedFieldResult();
            // Each role is added under its own key with one call per molecule, so two reactants
            // and one product give two "reactants" calls and one "products" call. An empty array
            // adds nothing.
            for (Molecule m : asIterable(rx.getReactants())) {
                result.addPostProcressData("reactants", m, true);
            }
            for (Molecule m : asIterable(rx.getProducts())) {
                result.addPostProcressData("products", m, true);
            }
            for (Molecule m : asIterable(rx.getAgents())) {
                result.addPostProcressData("agents", m, true);
            }
            List<String> texts = MoleculeExt.getTexts(molecule);
            // The textBoxes field is set only when the structure carries at least one text, so a
            // reaction without text leaves that key out.
            if (!texts.isEmpty()) {
                result.put("textBoxes", texts, FieldType.TEXT, true);
            }
            return result;
        };
    }

    private Iterable<Molecule> asIterable(Molecule[] mols) {
        // Arrays.asList wraps the array without copying it, so the list is fixed-size and the
        // molecules are kept in their original order.
        return Arrays.asList(mols);
    }

    /**
     * The output is a complex, calculator-sourced field whatever the context holds.
     */
    public HeaderInfo getHeaderInfo(FieldMapperContext context) {
        return new HeaderInfo(FieldType.COMPLEX, FieldSource.CALCULATOR);
    }

}
