/*
 * delegate() is called anew for each method, so a subclass can change the target after
 * construction and later calls follow it.
 */
package com.beldetia.reactor.webservice.library.provider;

import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.api.ReactionTypeHierarchy;

import java.util.Map;

/**
 * Forwards all methods to the delegate.
 * 
 */
abstract class ForwardingReactionProvider implements ReactionProvider {

	/**
	 * Evaluated on every call; a null result makes every forwarded method throw
	 * NullPointerException.
	 */
	protected abstract ReactionProvider delegate();
	
	@Override
	public Map<Integer,Reaction> getReactions() {
		return delegate().getReactions();
	}

	@Override
	public String getName() {
		return delegate().getName();
	}

	@Override
	public ReactionTypeHierarchy getReactionTypeHierarchy() {
		return delegate().getReactionTypeHierarchy();
	}

	@Override
	public Reaction saveReactionSchema(Reaction reaction) {
		return delegate().saveReactionSchema(reaction);
	}

	@Override
	public Reaction editReactionSchema(int id, Reaction reaction) {
		return delegate().editReactionSchema(id, reaction);
	}

	@Override
	public void deleteReactionSchema(int id) {
		delegate().deleteReactionSchema(id);
	}
	
}
