/*
 * Supplies the reaction library that ships with the application. It passes a null file to the
 * file-based parent and overrides the stream so that the data is read from a classpath resource.
 */
package com.beldetia.reactor.webservice.library;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class BuiltInReactionLibraryProvider extends FileBasedReactionProvider {

    private static final String REACTION_LIBRARY_SOURCE = "reaction_library.mrv";

    private BuiltInReactionLibraryProvider(File source) {
        super(source);
    }

    public BuiltInReactionLibraryProvider() {
        this(null);
    }

    @Override
    protected InputStream getResourceStream() throws FileNotFoundException {
        // A relative name is resolved against this class's package; if the resource is absent,
        // this returns null instead of throwing.
        return getClass().getResourceAsStream(REACTION_LIBRARY_SOURCE);
    }

    @Override
    public String getName() {
        return "cxn";
    }

}
