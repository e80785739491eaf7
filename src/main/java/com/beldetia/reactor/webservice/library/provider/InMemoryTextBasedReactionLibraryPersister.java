/*
 * Keeps the last saved reaction text in a field. Nothing outlives the instance, and loading before
 * any save returns null.
 */
package com.beldetia.reactor.webservice.library.provider;

import beldetia.jchem.ws2common.util.UnitNormalizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InMemoryTextBasedReactionLibraryPersister implements TextBasedReactionLibraryPersister {

	private static final Logger LOG = LoggerFactory.getLogger(InMemoryTextBasedReactionLibraryPersister.class);
	
	private String reactions;
	
	@Override
	public void saveAllReactionsAsText(String reactions) {
		// Logs only the size, counted in bytes of the platform default charset and formatted for
		// reading.
		LOG.debug("reactions stored in memory: " + UnitNormalizer.FILE_SIZE_FORMATTER.getFormattedValue(reactions.getBytes().length));
		this.reactions = reactions;
	}

	@Override
	public String loadAllReactionsAsText() {
		return reactions;
	}

}
