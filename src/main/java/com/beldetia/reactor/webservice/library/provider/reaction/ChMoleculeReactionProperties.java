package com.beldetia.reactor.webservice.library.provider.reaction;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.struc.MProp;

/**
 * Reads reaction properties from a structure: its additional data first, then the properties of
 * its molecule, trying the keys of each property in turn.
 */
public final class ChMoleculeReactionProperties implements DynamicProperties<ReactionProperty> {

    private final ChMolecule structure;

    public ChMoleculeReactionProperties(ChMolecule structure) {
        this.structure = structure;
    }

    @Override
    public PropertyValue get(ReactionProperty property) {
        for (String key : property.keys()) {
            Object value = structure.getAdditionalData().get(key);
            if (value == null) {
                MProp prop = structure.getMolecule().properties().get(key);
                value = prop == null ? null : prop.getPropValue();
            }
            if (value != null) {
                return new PropertyValue(value, key);
            }
        }
        return new PropertyValue(null, null);
    }
}
