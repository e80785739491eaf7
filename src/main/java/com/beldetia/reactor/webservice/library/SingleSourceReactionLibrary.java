/*
 * Keeps one lazily loaded reaction library per reaction provider. The provider's reactions are
 * cached in a map keyed by id, and the map is rebuilt on first access after creation or after
 * inValidate. A lookup by id returns the cached full reaction. When a URI context is given, it
 * also attaches an SVG image link computed by the field mapper. Listing returns lightweight copies
 * sorted by name, and name or tag filters narrow them by case-insensitive substring matching.
 * Save, edit and delete go straight to the provider, and none of them marks the cache stale.
 */
package com.beldetia.reactor.webservice.library;

import beldetia.formats.MolExporter;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2common.calculator.dto.ImageParameters;

import com.beldetia.connect.common.jersey.GsonJsonProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single source reaction library. It can contain reaction schema information, such as names, examples, categories and
 * so on, loaded from its reaction provider.
 *
 * <strong>Synchronization:</strong> this class is <strong>not</strong> thread
 * safe, the caller must ensure synchronized access.
 */
public final class SingleSourceReactionLibrary implements ReactionLibrary {

    private final ReactionProvider provider;
    /**
     * Stays null until the first reloadIfNeeded call; after that it holds the provider's reactions
     * keyed by id.
     */
    private Map<Integer, Reaction> reactions;
    /**
     * False forces a reload on the next access; the constructor and inValidate set it to false.
     */
    private boolean isUpToDate;
    /**
     * While null, no image links are produced. getLibrary always creates libraries with a null
     * mapper, so setFieldMapper must be called before images can be generated.
     */
    private FieldMapper fieldMapper;

    private static final Logger LOGGER = LoggerFactory.getLogger(SingleSourceReactionLibrary.class);
    /**
     * Shared registry holding one library per provider, keyed by the provider's equals and
     * hashCode. Entries are never removed.
     */
    private static final Map<ReactionProvider, SingleSourceReactionLibrary> SOURCES
            = new HashMap<ReactionProvider, SingleSourceReactionLibrary>();

    private static final int DEFAULT_IMAGE_WIDTH = 520;
    private static final int DEFAULT_IMAGE_HEIGHT = 200;

    /**
     * Get the reaction library based on the given provider.
     * @param provider Reaction provider.
     * @return Reaction library.
     */
    public static SingleSourceReactionLibrary getLibrary(ReactionProvider provider) {
        // Creates the library on first request for a provider, so later calls with an equal
        // provider get the same instance and its cache.
        if (SOURCES.get(provider) == null) {
            SOURCES.put(provider, new SingleSourceReactionLibrary(provider, null));
        }
        return SOURCES.get(provider);
    }

    private SingleSourceReactionLibrary(ReactionProvider provider, FieldMapper fieldMapper) {
        this.isUpToDate = false;
        this.provider = provider;
        this.fieldMapper = fieldMapper;
    }

    private void reloadIfNeeded() {
        if (!isUpToDate) {
            // The flag is set only after reload returns, so if the provider throws, the library
            // stays stale and the next access retries.
            reactions = reload();
            isUpToDate = true;
        }
    }

    private Map<Integer, Reaction> reload() {
        final List<Reaction> reactionList = provider.getReactions();
        final Map<Integer, Reaction> reactionMap = new HashMap<Integer, Reaction>();
        for (Reaction reaction : reactionList) {
            // If two reactions share an id, the later one in the provider's list replaces the
            // earlier.
            reactionMap.put(reaction.getId(), reaction);
        }
        return reactionMap;
    }

    public DetailedReaction getReactionById(int id, UriInfo uriInfo) {
        return getReactionById(null, id, uriInfo);
    }

    @Override
    public DetailedReaction getReactionById(String source, int id, UriInfo uriInfo) {
        // A null source matches any provider; otherwise the name must match ignoring case. On a
        // mismatch the method returns null before loading anything.
        if (source != null && !source.equalsIgnoreCase(provider.getName())) {
            return null;
        }

        reloadIfNeeded();

        // The cast requires each stored reaction to be a DetailedReaction.
        final DetailedReaction reaction = (DetailedReaction) reactions.get(id);
        if (reaction == null) {
            return null;
        }

        // The URL is written onto the cached object itself, so it persists for later callers. A
        // call without uriInfo leaves any earlier URL in place.
        if (uriInfo != null) {
            reaction.setImageURL(
                    generateImageAndGetURL(extractReactionStringForImageGeneration(reaction),
                            DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT, "svg", uriInfo));
        }
        return reaction;
    }

    /**
     * Prefers the example, then the schema string, then the schema exported as MRV. It returns
     * null when none is present or the export fails.
     */
    private static String extractReactionStringForImageGeneration(DetailedReaction reaction) {
        if (reaction.getExample() != null) {
            return reaction.getExample();
        }
        if (reaction.getSchemaString() != null) {
            return reaction.getSchemaString();
        }
        if (reaction.getSchema() != null) {
            try {
                return MolExporter.exportToFormat(reaction.getSchema(), "mrv");
            } catch (IOException e) {
                LOGGER.warn("Failed to extract structure string for image generation.", e);
            }
        }
        return null;
    }

    /**
     * Passing a null uriInfo skips image generation, so this returns the cached reaction as
     * stored.
     */
    DetailedReaction getDetailedReactionById(int id) {
        return getReactionById(null, id, null);
    }

    private String generateImageAndGetURL(String molString, int width, int height, String extension, UriInfo uriInfo) {
        // Returning null here clears any earlier image URL on the reaction, because the caller
        // stores whatever comes back.
        if (fieldMapper == null) {
            return null;
        }
        ImageParameters parameters = new ImageParameters();
        parameters.setType(extension);
        parameters.setWidth(width);
        parameters.setHeight(height);
        try {
            // Builds a calculator from the expression string that yields a link for a molecule
            // with the given image parameters.
            ParameterizedFieldCalculator<String, ChMolecule, ImageParameters> linkCalculator = fieldMapper
                    .getCalculatorFactory()
                    .calculatorFromString("imageLink()", String.class, ImageParameters.class);
            List<ChMolecule> molecules = new ArrayList<ChMolecule>();
            molecules.add(new ChMolecule(molString, "mrv"));
            // Only one molecule is submitted, so the single result at index 0 is the link. The
            // parameters travel as a JSON tree.
            return fieldMapper.calculateField(molecules, linkCalculator, GsonJsonProvider
                    .getGson().toJsonTree(parameters), new FieldMapperContext(uriInfo, null), true).get(0)
                    .tryGetResult();
        } catch (Exception e) {
            // Any failure in the calculation is logged and turned into a null URL instead of
            // failing the lookup.
            LOGGER.warn("image cannot be generated", e);
            return null;
        }
    }

    @Override
    public ReactionTypeHierarchy getReactionTypeHierarchy() {
        // Loads the cache although the hierarchy itself comes straight from the provider.
        reloadIfNeeded();

        return provider.getReactionTypeHierarchy();
    }

    public List<Reaction> getReactions() {
        reloadIfNeeded();

        // Map values have no stable order, so sorting gives callers a predictable sequence. The
        // returned list is a fresh read-only copy.
        return Collections.unmodifiableList(sortByName(new ArrayList<Reaction>(simplify(reactions.values()))));
    }

    protected static List<Reaction> sortByName(List<Reaction> reactions) {
        Collections.sort(reactions, new Comparator<Reaction>() {
            @Override
            public int compare(Reaction o1, Reaction o2) {
                // A null reaction or null name sorts before any named one. For example, names
                // null, "B", "A" sort as null, "A", "B".
                if (o1 == null || o1.getName() == null) {
                    return o2 == null || o2.getName() == null ? 0 : -1;
                }
                if (o2 == null || o2.getName() == null) {
                    return 1;
                }
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                return o1.getName().compareTo(o2.getName());
            }
        });
        return reactions;
    }

    // remove long example from reaction as they can be big, they can be fetched later on, when needed
    private static Collection<Reaction> simplify(Collection<Reaction> reactions) {
        final Collection<Reaction> simplifiedList = new ArrayList<Reaction>();
        for (Reaction reaction : reactions) {
            simplifiedList.add(simplify(reaction));
        }
        return simplifiedList;
    }


    private static Reaction simplify(Reaction reaction) {
        // The copy keeps id, source, name, categories, rules and schema string, and drops the
        // example and any other detail fields.
        final Reaction simpleReaction = new Reaction(reaction.getId(), reaction.getSource(), reaction.getName(), reaction.getCategories(), reaction.getRules());
        simpleReaction.setSchemaString(reaction.getSchemaString());
        return simpleReaction;
    }


    @Override
    public List<Reaction> getReactions(String name, String tag) {
        reloadIfNeeded();

        // The filters work on the simplified, name-sorted copies, not on the cached reactions.
        final List<Reaction> allReactions = getReactions();
        if (isEmptyPattern(name)) {
            return filterByTag(allReactions, tag);
        } else if (isEmptyPattern(tag)) {
            return filterByName(allReactions, name);
        } else {
            final List<Reaction> filteredByName = filterByName(allReactions, name);
            final List<Reaction> filteredByTag = filterByTag(allReactions, tag);
            final List<Reaction> filteredByNameOrTag = new ArrayList<Reaction>();
            // A filter whose result is as long as the full list is treated as matching nothing and
            // contributes nothing. For example, with 5 reactions, if the name matches all 5 and
            // the tag matches 2, only those 2 are returned.
            if (filteredByName.size() < allReactions.size()) {
                filteredByNameOrTag.addAll(filteredByName);
            }
            if (filteredByTag.size() < allReactions.size()) {
                for (Reaction reaction : filteredByTag) {
                    // Reactions already added from the name filter are skipped. This relies on
                    // Reaction.equals.
                    if (!filteredByNameOrTag.contains(reaction)) {
                        filteredByNameOrTag.add(reaction);
                    }
                }
            }
            return filteredByNameOrTag;
        }
    }

    private static boolean isEmptyPattern(String pattern) {
        return pattern == null || pattern.length() == 0;
    }

    private static List<Reaction> filterByName(List<Reaction> reactionList, String name) {
        final List<Reaction> filteredReactions = new ArrayList<Reaction>();
        if (name == null || name.length() == 0) {
            filteredReactions.addAll(reactionList);
            return filteredReactions;
        }
        for (Reaction reaction : reactionList) {
            // Reactions with a null name never match. Lowercasing uses Locale.US, so the match
            // does not depend on the server's default locale.
            if (reaction.getName() != null && reaction.getName().toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) {
                filteredReactions.add(reaction);
            }
        }
        return filteredReactions;
    }

    private static List<Reaction> filterByTag(List<Reaction> reactionList, String tag) {
        final List<Reaction> filteredReactions = new ArrayList<Reaction>();
        if (tag == null || tag.length() == 0) {
            filteredReactions.addAll(reactionList);
            return filteredReactions;
        }
        for (Reaction reaction : reactionList) {
            List<String> categories = reaction.getCategories();
            boolean hit = false;
            for (String category : categories) {
               // After the first matching category, the remaining categories are skipped, so each
               // reaction is added at most once.
               if (!hit) {
                   if (category.toLowerCase(Locale.US).contains(tag.toLowerCase(Locale.US))) {
                       filteredReactions.add(reaction);
                       hit = true;
                   }
               }
            }
        }
        return filteredReactions;
    }

    public String getSource() {
        return this.provider.getName();
    }
    /**
     * Clears the up-to-date flag, so the reactions are reloaded on next access.
     */
    public void inValidate() {
        // Keeps the old map until the next access, which reloads it from the provider.
        isUpToDate = false;
    }

    /**
     * Because libraries are shared through the static registry, this changes image generation for
     * every caller of this provider.
     */
    public void setFieldMapper(FieldMapper fieldMapper) {
        this.fieldMapper = fieldMapper;
    }

    /**
     * Access to the provider.
     * @return The provider responsible for producing the reactions in this
     *     library
     */
    protected ReactionProvider getProvider() {
        return this.provider;
    }

    public DetailedReaction saveReactionSchema(ChMolecule reaction) {
        if (!isValid(reaction)) {
            throw new IllegalArgumentException("The given structure is not a reaction.");
        }
        // Does not call inValidate, so listings keep the old cache until the library is
        // invalidated.
        return provider.saveReactionSchema(reaction);
    }

    public DetailedReaction editReactionSchema(int id, ChMolecule reaction) {
        if (!isValid(reaction)) {
            throw new IllegalArgumentException("The given structure is not a reaction.");
        }
        return provider.editReactionSchema(id, reaction);
    }

    public void deleteReactionSchema(int id) {
        // Unlike save and edit, deletion passes the id through without any check.
        provider.deleteReactionSchema(id);
    }

    private static boolean isValid(ChMolecule reaction) {
        // A structure counts as valid only when its molecule reports itself as a reaction.
        return reaction.getMolecule().isReaction();
    }
}
