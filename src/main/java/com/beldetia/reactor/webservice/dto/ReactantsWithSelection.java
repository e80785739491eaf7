/*
 * Reactant input, given either as structures or as a database table, plus an optional collection
 * of subset ids.
 */
package com.beldetia.reactor.webservice.dto;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

public final class ReactantsWithSelection extends Reactants {
    private Collection<Integer> subsetIds;

    public ReactantsWithSelection(String dbConfigName, String tableName) {
        super(dbConfigName, tableName);
    }

    public ReactantsWithSelection(List<String> structures, String format) {
        super(structures, format);
    }

    public Collection<Integer> getSubsetIds() {
        // A null selection reads as an empty immutable list, so callers need no null check.
        return subsetIds == null ? ImmutableList.<Integer>of() : subsetIds;
    }
}
