/*
 * Presents several single-source libraries as one. Listing and hierarchy requests go to every
 * sublibrary and their results are combined. Lookups, writes and invalidation pick sublibraries by
 * a case-insensitive match on their source name.
 */
package com.beldetia.reactor.webservice.library;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.UriInfo;

public class MultisourceReactionLibrary implements ReactionLibrary {

    /**
     * Registration order is the order results are concatenated in and the order source lookups are
     * tried.
     */
    protected List<SingleSourceReactionLibrary> sublibs;

    public MultisourceReactionLibrary(SingleSourceReactionLibrary... sublibs) {
        this.sublibs = new ArrayList<>();
        this.sublibs.addAll(Arrays.asList(sublibs));
    }

    public void addSource(SingleSourceReactionLibrary sublib) {
        this.sublibs.add(sublib);
    }

    @Override
    public List<Reaction> getReactions(String name, String tag) {
        // Plain concatenation: a reaction returned by two sublibraries appears twice.
        List<Reaction> multiResult = new ArrayList<Reaction>();
        for (ReactionLibrary lib : sublibs ) {
            multiResult.addAll(lib.getReactions(name, tag));
        }
        return multiResult;
    }

    @Override
    public DetailedReaction getReactionById(String source, int id, UriInfo uriInfo) {
        SingleSourceReactionLibrary lib = getLibrarySource(source);
        if (lib != null) {
            return lib.getReactionById(source, id, uriInfo);
        }
        return null;
    }

    /**
     * Finds the first sublibrary whose source equals the given one ignoring case, e.g. "CXN"
     * matches "cxn"; a null or unknown source gives null.
     */
    private SingleSourceReactionLibrary getLibrarySource(String source) {
        for (SingleSourceReactionLibrary lib : sublibs) {
            if (source != null && source.equalsIgnoreCase(lib.getSource())) {
                return lib;
            }
        }
        return null;
    }

    @Override
    public ReactionTypeHierarchy getReactionTypeHierarchy() {
        // Built fresh per call and filled by merge, so callers get a union of names without
        // altering any sublibrary's hierarchy.
        ReactionTypeHierarchy typeHierarchy = new ReactionTypeHierarchy();
        for (ReactionLibrary lib : sublibs ) {
            typeHierarchy.merge(lib.getReactionTypeHierarchy());
        }
        return typeHierarchy;
    }

    public void inValidate(String source) {
        for (SingleSourceReactionLibrary sublib : sublibs) {
            // A null source matches every sublibrary, which is how the no-argument form
            // invalidates them all.
            if (source == null || source.equalsIgnoreCase(sublib.getSource())) {
                sublib.inValidate();
            }
        }
    }

    public void inValidate() {
        inValidate(null);
    }

    public void setFieldMapper(FieldMapper fieldMapper) {
        for (SingleSourceReactionLibrary sublib : sublibs) {
            sublib.setFieldMapper(fieldMapper);
        }
    }

    /**
     * An unknown source gives null here and in editReactionSchema, and nothing happens in
     * deleteReactionSchema; no exception is thrown.
     */
    public DetailedReaction saveReactionSchema(String source, ChMolecule reaction) {
        SingleSourceReactionLibrary lib = getLibrarySource(source);
        if (lib != null) {
            return lib.saveReactionSchema(reaction);
        }
        return null;
    }

    public DetailedReaction editReactionSchema(String source, int id, ChMolecule reaction) {
        SingleSourceReactionLibrary lib = getLibrarySource(source);
        if (lib != null) {
            return lib.editReactionSchema(id, reaction);
        }
        return null;
    }

    public void deleteReactionSchema(String source, int id) {
        SingleSourceReactionLibrary lib = getLibrarySource(source);
        if (lib != null) {
            lib.deleteReactionSchema(id);
        }
    }
}
