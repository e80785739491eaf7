package com.beldetia.reactor.webservice.library.provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Chains another {@link ReactionProvider} (the {@code alternative} to fall
 * back to) to {@link TextBasedReactionProvider} and the second
 * {@link ReactionProvider} is delivered by this class if and only if a
 * {@link TextBasedReactionLibraryPersister} is present in the beans context.
 */
public class DefaultUserReactionLibraryProvider extends ForwardingReactionProvider implements InitializingBean {

	private static final Logger LOG = LoggerFactory.getLogger(DefaultUserReactionLibraryProvider.class);
	
	/**
	 * Optional bean. This stays null when no persister is defined in the context.
	 */
	@Autowired(required = false)
	private TextBasedReactionLibraryPersister persister;
	private ReactionProvider delegate;
	
	@Autowired
	public DefaultUserReactionLibraryProvider(ReactionProvider alternative) {
		this.delegate = alternative;
	}

	@Override
	protected ReactionProvider delegate() {
		return delegate;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		if (persister != null) {
			LOG.info("TextBasedReactionLibraryPersister have been found! Replacing reaction provider...");
			delegate = new TextBasedReactionProvider("reaction_library", persister);
		}
	}
}
