/*
 * Collects the distinct mechanism and functional-group names seen across reactions in two hash
 * sets, so duplicates collapse and no order is kept.
 */
package com.beldetia.reactor.webservice.library;

import java.util.HashSet;
import java.util.Set;

public final class ReactionTypeHierarchy {

    private final Set<String> mechanisms;

    private final Set<String> functionalGroups;

    public ReactionTypeHierarchy() {
        mechanisms = new HashSet<>();
        functionalGroups = new HashSet<>();
    }

    /**
     * Null and empty names are skipped, e.g. ", Addition" split on comma-space yields an empty
     * first entry, which is dropped.
     */
    public void addMechanism(String... mechanisms) {
        for (String mechanism : mechanisms) {
            if (mechanism != null && mechanism.length() > 0) {
                this.mechanisms.add(mechanism);
            }
        }
    }

    /**
     * Returns the live set, so later adds show through and a caller's changes alter this
     * hierarchy.
     */
    public Set<String> getMechanisms() {
        return mechanisms;
    }
    
    public void addFunctionalGroup(String... functionalGroups) {
        for (String functionalGroup : functionalGroups) {
            if (functionalGroup != null && functionalGroup.length() > 0) {
                this.functionalGroups.add(functionalGroup);
            }
        }
    }

     public Set<String> getFunctionalGroups() {
        return functionalGroups;
    }

    /**
     * Union in place; the argument is only read.
     */
    public void merge(ReactionTypeHierarchy hierarchy) {
        mechanisms.addAll(hierarchy.mechanisms);
        functionalGroups.addAll(hierarchy.functionalGroups);
    }
}
