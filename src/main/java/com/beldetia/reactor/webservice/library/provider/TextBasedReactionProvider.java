/*
 * Stores a writeable reaction library as one mrv text through the persister. loadReactions imports
 * the whole text into structures and saveReactions exports all structures back into one text, so
 * every save rewrites the entire library. Import and export failures surface as
 * IllegalStateException.
 */
package com.beldetia.reactor.webservice.library.provider;

import beldetia.jchem.ws2base.dto.ChMolecule;

import com.beldetia.connect.common.util.ExceptionHandler;
import com.beldetia.reactor.webservice.util.MolExporterExt;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A writeable library kept by a {@link TextBasedReactionLibraryPersister} as one mrv text holding
 * all reactions with their properties.
 */
public class TextBasedReactionProvider extends AbstractWriteableReactionProvider {

    private static final String FORMAT = "mrv";

    private final TextBasedReactionLibraryPersister persister;

    public TextBasedReactionProvider(String name, TextBasedReactionLibraryPersister persister) {
        super(name, true);
        this.persister = persister;
    }

    @Override
    protected Iterable<ChMolecule> loadReactions() {
        // A null text counts as a library not yet written, giving an empty list instead of an
        // error.
        String text = persister.loadAllReactionsAsText();
        if (text == null) {
            return ImmutableList.of();
        }
        try {
            return MolExporterExt.importFromString(text, FORMAT, StandardCharsets.UTF_8, false);
        } catch (IOException e) {
            throw ExceptionHandler.asIllegalState(e.getMessage(), e);
        }
    }

    @Override
    protected void saveReactions(Iterable<ChMolecule> reactions) {
        try {
            // The full set is exported and handed over at once; the persister never receives a
            // single changed reaction.
            persister.saveAllReactionsAsText(MolExporterExt.exportToFormat(reactions, FORMAT, StandardCharsets.UTF_8, true));
        } catch (IOException e) {
            throw ExceptionHandler.asIllegalState(e.getMessage(), e);
        }
    }
}
