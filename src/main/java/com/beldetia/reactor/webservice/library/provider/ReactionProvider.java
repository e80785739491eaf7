package com.beldetia.reactor.webservice.library.provider;

import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.api.ReactionTypeHierarchy;

import java.util.Map;

/**
 * A named source of library reactions. A read-only provider refuses the writes with
 * UnsupportedOperationException.
 */
public interface ReactionProvider {

    String getName();

    /**
     * The reactions by id.
     */
    Map<Integer, Reaction> getReactions();

    ReactionTypeHierarchy getReactionTypeHierarchy();

    /**
     * Returns the reaction as stored, with the id it got.
     */
    Reaction saveReactionSchema(Reaction reaction);

    Reaction editReactionSchema(int id, Reaction reaction);

    void deleteReactionSchema(int id);
}
