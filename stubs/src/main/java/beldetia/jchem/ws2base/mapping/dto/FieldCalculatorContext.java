/* Stand-in for the host platform's field calculator context: the calculators chosen for each field, with the request context. */
package beldetia.jchem.ws2base.mapping.dto;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;

import java.util.Map;

public class FieldCalculatorContext {

    private final Map<String, ParameterizedFieldCalculator<?, ChMolecule, ?>> calculators;
    private final FieldMapperContext context;

    public FieldCalculatorContext(Map<String, ParameterizedFieldCalculator<?, ChMolecule, ?>> calculators, FieldMapperContext context) {
        this.calculators = calculators;
        this.context = context;
    }

    /** Calculators by field name, in field order. */
    public Map<String, ParameterizedFieldCalculator<?, ChMolecule, ?>> getCalculators() {
        return calculators;
    }

    public FieldMapperContext getContext() {
        return context;
    }
}
