package com.beldetia.reactor.webservice.library.provider;

/**
 * Reaction library persistence for the reactor-webservice that stores
 * all reactions as text.
 *
 */
public interface TextBasedReactionLibraryPersister {

    /**
     * Save all reactions as text.
     *
     * @param reactions a text containing the reactions
     */
    public void saveAllReactionsAsText(String reactions);

    /**
     * Load all reactions as text.
     *
     * @return a text containing all reactions.
     */
    public String loadAllReactionsAsText();

}
