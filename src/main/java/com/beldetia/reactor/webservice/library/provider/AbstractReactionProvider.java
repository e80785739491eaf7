/*
 * Base for reaction sources: a subclass supplies raw ChMolecule structures through loadReactions,
 * and these are wrapped in a ChMoleculeReactionStore that indexes them and extracts their
 * properties. getReactions and getReactionTypeHierarchy both read from that store. With caching
 * on, a memoized supplier builds the store on first use and reuses it until invalidateCache swaps
 * in a fresh supplier, so the next read reloads from the source. Code that changes the backing
 * data must call invalidateCache afterwards, or readers keep getting the old store.
 */
package com.beldetia.reactor.webservice.library.provider;

import beldetia.jchem.ws2base.dto.ChMolecule;

import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.api.ReactionTypeHierarchy;
import com.beldetia.reactor.webservice.library.provider.reaction.PropertyValue;
import com.beldetia.reactor.webservice.library.provider.reaction.ReactionProperty;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

abstract class AbstractReactionProvider implements ReactionProvider {

	private final String sourceName;
	private final boolean cacheReactionStore;
	/**
	 * Volatile, so a supplier replaced by invalidateCache is seen by other threads on their next
	 * read without locking.
	 */
	private volatile Supplier<ChMoleculeReactionStore> cachedReactionStore;
	
	AbstractReactionProvider(String sourceName, boolean cacheReactionStore) {
		this.sourceName = sourceName;
		this.cacheReactionStore = cacheReactionStore;
		// The memoized supplier defers loading until the first get, so the constructor itself
		// never calls loadReactions and subclass fields can still be set before any load.
		this.cachedReactionStore = Suppliers.memoize(getCachedReactionStoreSupplier());
	}
	
	protected abstract Iterable<ChMolecule> loadReactions();
	
	private Supplier<ChMoleculeReactionStore> getCachedReactionStoreSupplier() {
		return this::createReactionStore;
	}

	/**
	 * When caching is off, every call runs loadReactions again and builds a brand new store.
	 */
	protected ChMoleculeReactionStore getReactionStore() {
		return cacheReactionStore
				? cachedReactionStore.get()
				: createReactionStore();
	}
	
	private ChMoleculeReactionStore createReactionStore() {
		return new ChMoleculeReactionStore(loadReactions());
	}
	
	/**
	 * Replaces the supplier instead of resetting it; a store already handed to a caller stays
	 * usable but stale.
	 */
	protected final void invalidateCache() {
		cachedReactionStore = Suppliers.memoize(getCachedReactionStoreSupplier());
	}

	@Override
	public final String getName() {
		return sourceName;
	}
	
	@Override
	public final Map<Integer, Reaction> getReactions() {
		// The store is fetched once, so ids and property rows come from the same snapshot even if
		// the cache is invalidated during the loop.
		ChMoleculeReactionStore store = getReactionStore();
		ImmutableMap.Builder<Integer, Reaction> result = ImmutableMap.builder();
		
		for (Map.Entry<Integer, ChMolecule> entry: store.getReactions().entrySet()) {
			Integer id = entry.getKey();
			// row(id) gives this reaction's properties keyed by ReactionProperty; the provider
			// name and id are passed so each Reaction records where it came from.
			result.put(id, ReactionParser.buildReaction(getName(), id, entry.getValue(), store.getProperties().row(id), null));
		}
		
		return result.build();
	}
	
	protected Reaction parse(ChMolecule structure) {
		// A structure without a process result is rejected here with a NullPointerException
		// carrying this message, before any parsing.
		Preconditions.checkNotNull(structure.getProcessResult(), "Reaction does not contain id!");
		return ReactionParser.buildReaction(getName(), structure, null);
	}

	@Override
	public final ReactionTypeHierarchy getReactionTypeHierarchy() {
		ChMoleculeReactionStore store = getReactionStore();
		
		Collection<String> allReactantTags = getAll(store, ReactionProperty.REACTANT_TAGS);
		Collection<String> allProductTags = getAll(store, ReactionProperty.PRODUCT_TAGS);		
		Collection<String> allCustomTags = getAll(store, ReactionProperty.CUSTOM_TAGS);
		Collection<String> functionalGroups = getAll(store, ReactionProperty.FUNCTIONALGROUP);
		Collection<String> mechanisms = getAll(store, ReactionProperty.TYPE);
		return new ReactionTypeHierarchy(allReactantTags, allProductTags, allCustomTags, functionalGroups, mechanisms);
	}

	/**
	 * Each value is turned into a string list by STRING_LIST_EXTRACTOR, and the lists are
	 * flattened into one set in first-seen order without duplicates; e.g. tag lists [a, b] and [b,
	 * c] give {a, b, c}.
	 */
	private static Set<String> getAll(ChMoleculeReactionStore store, ReactionProperty prop) {
		return Sets.newLinkedHashSet(
				Iterables.concat(
						Iterables.transform(
								store.getPropertyValues(prop),
								PropertyValue.STRING_LIST_EXTRACTOR)));
	}

}
