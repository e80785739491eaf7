/*
 * Holds sorted, duplicate-free tag sets that describe the reaction types of a library, and merges
 * such sets across libraries. The constructor also copies reactant tags into the deprecated
 * functionalGroups set and product tags into mechanisms, mirroring Reaction. merge builds a new
 * instance and leaves both inputs unchanged.
 */
package com.beldetia.reactor.webservice.library.api;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

/**
 * The hierarchy of reaction types.
 *
 */
public final class ReactionTypeHierarchy {

    private final Set<String> reactantTags = Sets.newTreeSet();
    private final Set<String> productTags = Sets.newTreeSet();
    private final Set<String> customTags = Sets.newTreeSet();

    @Deprecated
    private final Set<String> functionalGroups = Sets.newTreeSet();
    @Deprecated
    private final Set<String> mechanisms = Sets.newTreeSet();

    public ReactionTypeHierarchy() {
    }

	/**
	 * A null collection makes addAll throw NullPointerException; callers pass empty collections
	 * instead.
	 */
	public ReactionTypeHierarchy(Collection<String> reactantTags, Collection<String> productTags,
                                 Collection<String> customTags, Collection<String> functionalGroups, Collection<String> mechanisms) {
        this.reactantTags.addAll(reactantTags);
        this.productTags.addAll(productTags);
        this.customTags.addAll(customTags);
        this.functionalGroups.addAll(functionalGroups);
        this.functionalGroups.addAll(reactantTags);
        this.mechanisms.addAll(mechanisms);
        this.mechanisms.addAll(productTags);
	}

	/**
	 * Takes the union of each set, for example reactant tags {A} and {B} give {A, B}. The
	 * deprecated sets are read from the source's fields directly; the constructor adds reactant
	 * and product tags to them again, which changes nothing because they are already there.
	 */
	public ReactionTypeHierarchy merge(ReactionTypeHierarchy source) {
        Set<String> reactantTags =  Sets.newTreeSet(this.reactantTags);
        reactantTags.addAll(source.getReactantTags());

        Set<String> productTags =  Sets.newTreeSet(this.productTags);
        productTags.addAll(source.getProductTags());

        Set<String> customTags =  Sets.newTreeSet(this.customTags);
        customTags.addAll(source.getCustomTags());

        Set<String> functionalGroups = Sets.newTreeSet(this.functionalGroups);
        functionalGroups.addAll(source.functionalGroups);
        Set<String> mechanisms = Sets.newTreeSet(this.mechanisms);
        mechanisms.addAll(source.mechanisms);
		return new ReactionTypeHierarchy(reactantTags, productTags, customTags, functionalGroups, mechanisms);
	}

    /**
     * Returns the live set, so a caller that changes it changes this hierarchy.
     */
    public Set<String> getReactantTags() {
        return reactantTags;
    }

    public Set<String> getProductTags() {
        return productTags;
    }

    public Set<String> getCustomTags() {
        return customTags;
    }
}
