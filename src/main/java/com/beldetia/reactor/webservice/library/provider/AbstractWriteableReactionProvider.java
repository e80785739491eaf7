/*
 * Adds write support on top of reading. Each save, edit or delete copies the current reactions
 * into an ordered map, changes the copy, writes the whole set back through the subclass's
 * saveReactions, then invalidates the cache so the following read reloads. The methods are
 * synchronized, so two writers cannot copy the same snapshot and overwrite each other's change.
 */
package com.beldetia.reactor.webservice.library.provider;

import beldetia.jchem.ws2base.dto.ChMolecule;

import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.provider.reaction.ReactionProperty;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.util.Map;

abstract class AbstractWriteableReactionProvider extends AbstractReactionProvider {
	
	AbstractWriteableReactionProvider(String sourceName, boolean cacheReactionStore) {
		super(sourceName, cacheReactionStore);
	}

	@Override
	public final synchronized Reaction saveReactionSchema(Reaction reaction) {
		Map<Integer, ChMolecule> copyOfCurrent = Maps.newLinkedHashMap(
				getReactionStore().getReactions());
		// A missing or non-positive id starts the search at 1, then the first unused id upward is
		// taken; e.g. a requested id of 3 with 3 and 4 taken yields 5.
		Integer id = reaction.getId() == null || (Integer) reaction.getId() < 1 ? 1 : (Integer) reaction.getId();
		while (copyOfCurrent.containsKey(id)) {
			id++;
		}
		copyOfCurrent.put(id, reaction.getSchemaWithAdditionalData());
		saveReactions(copyOfCurrent);
		invalidateCache();
		return getReactions().get(id);
	}

	@Override
	public final synchronized Reaction editReactionSchema(int id, Reaction reaction) {
		Map<Integer, ChMolecule> copyOfCurrent = Maps.newLinkedHashMap(
				getReactionStore().getReactions());
		// Overwrites the entry with this id, or adds it if the id was absent.
		copyOfCurrent.put(id, reaction.getSchemaWithAdditionalData());
		saveReactions(copyOfCurrent);
		invalidateCache();
		return getReactions().get(id);
	}

	@Override
	public final synchronized void deleteReactionSchema(int id) {
		Map<Integer, ChMolecule> copyOfCurrent = Maps.newLinkedHashMap(
				getReactionStore().getReactions());
		copyOfCurrent.remove(id);
		saveReactions(copyOfCurrent);
		invalidateCache();
	}
	
	private void saveReactions(Map<Integer, ChMolecule> reactions) {
		// Iterables.transform is lazy, so each structure gets its map key stamped into its
		// additional data only as the subclass iterates; ChMoleculeReactionStore later reads that
		// ID back.
		saveReactions(Iterables.transform(reactions.entrySet(), entry -> {
			addId(entry.getValue(), entry.getKey());
			return entry.getValue();
		}));
	}
	
	private static void addId(ChMolecule reaction, int id) {
		reaction.getAdditionalData().put(ReactionProperty.ID.name(), id);
	}
	
	protected abstract void saveReactions(Iterable<ChMolecule> reactions);
	
}
