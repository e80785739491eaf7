/*
 * Immutable snapshot of a set of reactions. Each structure gets an integer index, and every
 * ReactionProperty extracted from it is stored in a table keyed by index and property. Providers
 * build one per load and read whole reactions, per-reaction property rows and per-property columns
 * from it.
 */
package com.beldetia.reactor.webservice.library.provider;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.util.UniqueIndexGenerator;

import com.beldetia.reactor.webservice.library.provider.reaction.ChMoleculeReactionProperties;
import com.beldetia.reactor.webservice.library.provider.reaction.PropertyValue;
import com.beldetia.reactor.webservice.library.provider.reaction.ReactionProperty;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

class ChMoleculeReactionStore {
	
	/**
	 * A fresh generator is made for each store, starting at 1, so indices only need to be unique
	 * within this snapshot.
	 */
	private final UniqueIndexGenerator indexGenerator = new UniqueIndexGenerator(1);
	private final Map<Integer, ChMolecule> reactions;
	private final Table<Integer, ReactionProperty, PropertyValue> properties;
	
	ChMoleculeReactionStore(Iterable<ChMolecule> reactions) {
		ImmutableMap.Builder<Integer, ChMolecule> reactionsBuilder = ImmutableMap.builder();
		ImmutableTable.Builder<Integer, ReactionProperty, PropertyValue> propertiesBuilder = ImmutableTable.builder();
		Set<String> recognizedAliases = Sets.newLinkedHashSet();
		
		for (ChMolecule reactionStructure: reactions) {
			Integer indexCandidate = null;
			ChMoleculeReactionProperties reactionProps = new ChMoleculeReactionProperties(reactionStructure);
			Optional<Integer> idPropValue = reactionProps.get(ReactionProperty.ID).getAsInteger();
			if (idPropValue.isPresent()) {
				indexCandidate = idPropValue.get();
			}
			// When a process result is present, its row id takes precedence over the ID property.
			if (reactionStructure.getProcessResult() != null) {
				indexCandidate = reactionStructure.getProcessResult().getRowId();
			}
			// The candidate may still be null when neither source supplies an id; the generator
			// decides the final index.
			int index = indexGenerator.getNewIndex(indexCandidate);
			reactionsBuilder.put(index, reactionStructure);
			// Every property is stored for every reaction, so each row holds a value for all
			// ReactionProperty columns.
			for (ReactionProperty prop: ReactionProperty.values()) {
				PropertyValue propValue = reactionProps.get(prop);
				recognizedAliases.add(propValue.getRecognizedAlias());
				propertiesBuilder.put(index, prop, propValue);
			}
		}
		
		this.reactions = reactionsBuilder.build();
		this.properties = propertiesBuilder.build();
	}

	Map<Integer, ChMolecule> getReactions() {
		return reactions;
	}

	Table<Integer, ReactionProperty, PropertyValue> getProperties() {
		return properties;
	}
	
	Collection<PropertyValue> getPropertyValues(ReactionProperty prop) {
		// Values of one property across all reactions, used by getReactionTypeHierarchy to gather
		// tags and types.
		return properties.column(prop).values();
	}
}
