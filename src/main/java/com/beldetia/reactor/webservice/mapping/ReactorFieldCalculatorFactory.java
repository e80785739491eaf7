/*
 * Builds a configured calculator instance for each reactor calculator type on behalf of the base
 * factory, which learns the enum through getCalculatorType.
 */
package com.beldetia.reactor.webservice.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.AbstractFieldCalculatorFactory;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;

public final class ReactorFieldCalculatorFactory extends AbstractFieldCalculatorFactory<ReactorCalculator> {

    @Override
    protected <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> newCalculatorInstance(ReactorCalculator calculatorType,
            Class<O> outType, Class<P> paramsType, String defaultParamsJson) throws Exception {
        switch (calculatorType) {
            case reactionAnalysis:
                // reactionAnalysis is wrapped with caching enabled. The cast is unchecked, so
                // outType and paramsType are not compared with the calculator's
                // AdvancedFieldResult and JsonObject types.
                return (ParameterizedFieldCalculator<O, ChMolecule, P>) newFieldCalculatorBuilder(new ReactionAnalysisCalculator(defaultParamsJson))
                        .withCache(true).build();
            // This returns null for a constant with no case above; since reactionAnalysis is the
            // only constant, it is not hit.
            default:
                return null;
        }
    }

    protected Class<ReactorCalculator> getCalculatorType() {
        return ReactorCalculator.class;
    }

}
