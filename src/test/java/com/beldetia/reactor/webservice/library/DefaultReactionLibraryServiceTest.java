/*
 * Builds DefaultReactionLibraryService inside a Spring AnnotationConfigApplicationContext and
 * drives it through its public routes. The context holds a FieldMapper, a config, a
 * database-backed user provider and, optionally, the in-memory text persister. Built-in reactions
 * report source "cxn" and user reactions report source "reaction_library". List assertions
 * therefore count both, and the default built-in library adds four entries. Each test builds its
 * own context and DatabaseProvider through service(...).
 */
package com.beldetia.reactor.webservice.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.mapping.FieldMapper;

import com.beldetia.connect.common.jersey.GsonJsonProvider;
import com.beldetia.reactor.webservice.library.api.Reaction;
import com.beldetia.reactor.webservice.library.api.ReactionSchemaRequest;
import com.beldetia.reactor.webservice.library.api.ReactionTypeHierarchy;
import com.beldetia.reactor.webservice.library.provider.BuiltInReactionLibraryProvider;
import com.beldetia.reactor.webservice.library.provider.DBBasedReactionProvider;
import com.beldetia.reactor.webservice.library.provider.DefaultUserReactionLibraryProvider;
import com.beldetia.reactor.webservice.library.provider.InMemoryTextBasedReactionLibraryPersister;
import com.beldetia.reactor.webservice.library.provider.reaction.ReactionProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The reaction library's routes (list and search, by source, by id, hierarchy, save, edit, delete,
 * operation) through DefaultReactionLibraryService built as the module's wiring builds it.
 */
public class DefaultReactionLibraryServiceTest {

    /**
     * Atom-mapped acetic acid plus methylamine giving N-methylacetamide and water; the map numbers
     * pair each reactant atom with its product atom, and every saved reaction uses it as its
     * structure.
     */
    private static final String AMIDE = "[CH3:5][C:1](=[O:2])[OH:3].[CH3:6][NH2:4]>>[CH3:5][C:1](=[O:2])[NH:4][CH3:6].[OH2:3]";
    /**
     * A JDK dynamic proxy implements UriInfo: getBaseUriBuilder and getBaseUri both answer with
     * the same base, and any other method returns null. Links built by the service therefore start
     * with this base.
     */
    private static final UriInfo URI = (UriInfo) Proxy.newProxyInstance(UriInfo.class.getClassLoader(),
            new Class<?>[] {UriInfo.class}, (proxy, method, args) -> method.getName().equals("getBaseUriBuilder")
                    ? UriBuilder.fromUri("http://127.0.0.1:8080/rest/")
                    : method.getName().equals("getBaseUri") ? UriBuilder.fromUri("http://127.0.0.1:8080/rest/").build() : null);

    /**
     * Set again on every service(...) call, and null unless the text backend was registered; read
     * only right after the matching build.
     */
    private InMemoryTextBasedReactionLibraryPersister persister;

    /**
     * Beans are registered as suppliers and created at refresh. The service is registered by class
     * alone, so it takes its collaborators from the beans registered before it. The user provider
     * is given the strings _appDb and reaction_library, the latter matching the source that saved
     * reactions report.
     */
    private DefaultReactionLibraryService service(DefaultReactionLibraryServiceConfig config, boolean textBackend) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        DatabaseProvider databaseProvider = new DatabaseProvider();
        context.registerBean(FieldMapper.class, () -> new FieldMapper(new GlobalCache(), null, ImmutableList.of()));
        context.registerBean(DefaultReactionLibraryServiceConfig.class, () -> config);
        context.registerBean("userReactionProvider", DefaultUserReactionLibraryProvider.class,
                () -> new DefaultUserReactionLibraryProvider(new DBBasedReactionProvider(databaseProvider, "_appDb", "reaction_library")));
        // Adding the persister makes saves reach it, as savedReactionKeepsItsProperties shows
        // through loadAllReactionsAsText.
        if (textBackend) {
            context.registerBean(InMemoryTextBasedReactionLibraryPersister.class);
        }
        context.registerBean(DefaultReactionLibraryService.class);
        context.refresh();
        // The bean can only be read after refresh, so the field is set here and not inside the if
        // above.
        persister = textBackend ? context.getBean(InMemoryTextBasedReactionLibraryPersister.class) : null;
        return context.getBean(DefaultReactionLibraryService.class);
    }

    /**
     * Default config, built-in library on, and no text persister.
     */
    private DefaultReactionLibraryService service() {
        return service(new DefaultReactionLibraryServiceConfig(), false);
    }

    /**
     * Uses the Gson instance of GsonJsonProvider, so JSON keys map to fields as they would in a
     * real request body.
     */
    private static ReactionSchemaRequest request(String json) {
        return GsonJsonProvider.getGson().fromJson(json, ReactionSchemaRequest.class);
    }

    /**
     * The JSON is built by concatenation, so the name must not contain quotes or backslashes.
     */
    private static ReactionSchemaRequest request(int id, String name) {
        return request("{\"id\":" + id + ",\"name\":\"" + name + "\",\"structure\":\"" + AMIDE + "\"}");
    }

    private static List<String> names(List<Reaction> reactions) {
        return reactions.stream().map(Reaction::getName).collect(Collectors.toList());
    }

    @Test
    public void listIsSortedByNameAndFilteredByNameOrWholeTag() throws Exception {
        DefaultReactionLibraryService service = service();
        service.saveReactionSchema(request(0, "acetyl amide"), null);
        service.saveReactionSchema(request(0, "Amide formation"), null);
        // A null name and an empty tag both act as no filter, so all six reactions come back: four
        // built-in and two saved.
        List<Reaction> all = service.getReactions(null, "", null);
        // Case-insensitive by name, then by source.
        assertEquals(ImmutableList.of("acetyl amide", "Amide formation", "Amide formation", "Ester formation", "Reductive amination",
                "Urea formation"), names(all));
        // The two "Amide formation" entries tie on name and are ordered by source, cxn before
        // reaction_library.
        assertEquals(ImmutableList.of("cxn", "reaction_library"), ImmutableList.of(all.get(1).getSource(), all.get(2).getSource()));
        // "amide" is a name substring of three and a whole tag of one; "amid" is only a name substring.
        assertEquals(ImmutableList.of("acetyl amide", "Amide formation", "Amide formation"), names(service.getReactions("amide", null, null)));
        // "ester" matches a name and "reduction" a tag of Reductive amination, so a reaction
        // passing either filter is kept.
        assertEquals(ImmutableList.of("Ester formation", "Reductive amination"), names(service.getReactions("ester", "reduction", null)));
        // Tag matching ignores case, so "AMIDE" finds the built-in amide tag.
        assertEquals(ImmutableList.of("Amide formation"), names(service.getReactions(null, "AMIDE", null)));
        assertEquals(ImmutableList.of(), names(service.getReactions(null, "amid", null)));
    }

    @Test
    public void bySourceListsThatSourceOnly() throws Exception {
        DefaultReactionLibraryService service = service();
        service.saveReactionSchema(request(0, "mine"), null);
        // The four built-in reactions; the saved "mine" is listed only under its own source.
        assertEquals(4, service.getReactions("cxn", null).size());
        assertEquals(ImmutableList.of("mine"), names(service.getReactions("reaction_library", null)));
        // An unknown source yields an empty list, not null or an exception.
        assertTrue(service.getReactions("nosuch", null).isEmpty());
    }

    @Test
    public void byIdGivesSchemaAndImageLinks() throws Exception {
        DefaultReactionLibraryService service = service();
        // With null width and height, the image link defaults to 520 by 200, as the next
        // assertions show.
        Reaction reaction = service.getReactionById("cxn", 1, null, null, URI);
        assertEquals("Amide formation", reaction.getName());
        assertTrue(reaction.getReactionSchema("mrv", true).contains("<reaction"));
        assertTrue(reaction.getImageURL(), reaction.getImageURL().startsWith("http://127.0.0.1:8080/rest/"));
        assertTrue(reaction.getImageURL(), reaction.getImageURL().contains("width=520&height=200"));
        assertTrue(reaction.getImageCalcURL().startsWith("http://127.0.0.1:8080/rest/"));
        assertTrue(reaction.getImageBaseURL().startsWith("http://127.0.0.1:8080/rest/"));
        // Explicit width and height replace the default size in the link.
        assertTrue(service.getReactionById("cxn", 1, 300, 100, URI).getImageURL().contains("width=300&height=100"));
        // A missing id or an unknown source returns null rather than throwing.
        assertNull(service.getReactionById("cxn", 99, null, null, URI));
        assertNull(service.getReactionById("nosuch", 1, null, null, URI));
    }

    @Test
    public void hierarchyMergesBothSources() throws Exception {
        DefaultReactionLibraryService service = service();
        // The request has no id, and its custom tag must reach the hierarchy beside the built-in
        // tags.
        service.saveReactionSchema(request("{\"name\":\"n\",\"structure\":\"" + AMIDE + "\",\"properties\":{\"customTags\":[\"my tag\"]}}"), null);
        ReactionTypeHierarchy hierarchy = service.getReactionTypeHierarchy();
        assertTrue(hierarchy.getCustomTags().contains("my tag"));
        // urea and isocyanate come from the built-in library, so the hierarchy merges both
        // sources.
        assertTrue(hierarchy.getProductTags().contains("urea"));
        assertTrue(hierarchy.getReactantTags().contains("isocyanate"));
    }

    @Test
    public void saveEditDeleteAndOperation() throws Exception {
        DefaultReactionLibraryService service = service();
        Reaction saved = service.saveReactionSchema(request(0, "first"), URI);
        // getId returns an Object, which is an Integer for this source.
        int id = (Integer) saved.getId();
        assertEquals("reaction_library", saved.getSource());
        // A UriInfo was passed, so links are filled in; later calls pass null and check names
        // only.
        assertNotNull(saved.getImageURL());
        assertEquals("first", service.getReactionById("reaction_library", id, null, null, null).getName());

        // The id appears both in the path argument and in the request body.
        assertEquals("renamed", service.editReactionSchema(id, request(id, "renamed"), null).getName());
        assertEquals("renamed", service.getReactionById("reaction_library", id, null, null, null).getName());

        service.deleteReactionSchema(id);
        assertNull(service.getReactionById("reaction_library", id, null, null, null));

        // By id: 0 inserts, a positive id updates; an explicit operation wins.
        int inserted = (Integer) service.modifiy(request(0, "inserted"), null).getId();
        // Reusing the id returned by the insert turns the same call into an update.
        assertEquals("updated", service.modifiy(request(inserted, "updated"), null).getName());
        assertEquals("updated", service.getReactionById("reaction_library", inserted, null, null, null).getName());
        // An explicit DELETE needs only the id, and the call returns null.
        assertNull(service.modifiy(request("{\"id\":" + inserted + ",\"operation\":\"DELETE\"}"), null));
        // Both "first", removed by deleteReactionSchema, and "inserted", removed by the DELETE
        // operation, are gone.
        assertTrue(service.getReactions("reaction_library", null).isEmpty());
    }

    @Test
    public void requestWithoutNameOrReactionIsRefused() throws Exception {
        DefaultReactionLibraryService service = service();
        try {
            // The name is checked before the structure, so the structure here is a valid reaction.
            service.saveReactionSchema(request("{\"structure\":\"" + AMIDE + "\"}"), null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Name is required for reaction!", e.getMessage());
        }
        try {
            // CCO is a single molecule, not a reaction, and is refused with its own message.
            service.saveReactionSchema(request("{\"name\":\"n\",\"structure\":\"CCO\"}"), null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The provided structure is not a reaction!", e.getMessage());
        }
        // Neither refused request left anything stored.
        assertTrue(service.getReactions("reaction_library", null).isEmpty());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void builtInLibraryRefusesWrites() {
        // The built-in library refuses every write, and a delete already throws.
        BuiltInReactionLibraryProvider.getInstance(BuiltInReactionLibraryProvider.Version.VERSION_2_0).deleteReactionSchema(1);
    }

    @Test
    public void configChoosesBuiltInVersionOrTurnsItOff() {
        DefaultReactionLibraryServiceConfig config = new DefaultReactionLibraryServiceConfig();
        // Version 1.0 holds three reactions, without Urea formation.
        config.setVersion(BuiltInReactionLibraryProvider.Version.VERSION_1_0);
        List<Reaction> version1 = service(config, false).getReactions("cxn", null);
        assertEquals(ImmutableList.of("Amide formation", "Ester formation", "Reductive amination"), names(version1));
        // The config object is changed after the first build, and the next call builds a new
        // service with it.
        config.setNeedBuiltInLibrary(false);
        // With the built-in library off and nothing saved in this context, even the unfiltered
        // list is empty.
        assertTrue(service(config, false).getReactions(null, null, null).isEmpty());
    }

    @Test
    public void savedReactionKeepsItsProperties() throws Exception {
        // Runs the same round trip once without and once with the text persister.
        for (boolean textBackend : new boolean[] {false, true}) {
            DefaultReactionLibraryService service = service(new DefaultReactionLibraryServiceConfig(), textBackend);
            // Lists arrive both as JSON arrays and as the comma-separated string "amide, water",
            // and both read back as equal lists; "1,2-diol" stays one entry because it is an array
            // element.
            int id = (Integer) service.saveReactionSchema(request("{\"name\":\"full\",\"structure\":\"" + AMIDE + "\","
                    + "\"functionalGroups\":[\"carboxylic acid\",\"1,2-diol\"],\"mechanisms\":[\"Acylation\"],"
                    + "\"properties\":{\"description\":\"desc\",\"reactantTags\":[\"acid\",\"amine\"],\"productTags\":\"amide, water\","
                    + "\"customTags\":[\"mine\"],\"byproduct\":[2],\"example\":\"CC(=O)O.NC>>CC(=O)NC.O\"}}"), null).getId();
            Reaction read = service.getReactionById("reaction_library", id, null, null, null);
            assertEquals("full", read.getName());
            assertEquals("desc", read.getDescription());
            // functionalGroups is read back under FUNCTIONALGROUP and mechanisms under TYPE.
            assertEquals(ImmutableList.of("carboxylic acid", "1,2-diol"), read.get(ReactionProperty.FUNCTIONALGROUP).getAsStringList().get());
            assertEquals(ImmutableList.of("Acylation"), read.get(ReactionProperty.TYPE).getAsStringList().get());
            assertEquals(ImmutableList.of("acid", "amine"), read.get(ReactionProperty.REACTANT_TAGS).getAsStringList().get());
            assertEquals(ImmutableList.of("amide", "water"), read.get(ReactionProperty.PRODUCT_TAGS).getAsStringList().get());
            assertEquals(ImmutableList.of("mine"), read.get(ReactionProperty.CUSTOM_TAGS).getAsStringList().get());
            assertEquals(ImmutableList.of(2), read.get(ReactionProperty.BYPRODUCT).getAsIntegerList().get());
            // The example reaction is stored apart from the schema, so the two SMILES differ.
            assertNotEquals(read.getReactionSchema("smiles", false), read.getReactionExample("smiles", false));
            if (textBackend) {
                // The persisted text includes the description, so properties reach the text store.
                assertTrue(persister.loadAllReactionsAsText().contains("desc"));
            }
        }
    }

    @Test
    public void textBackendAssignsFirstFreeIds() throws Exception {
        DefaultReactionLibraryService service = service(new DefaultReactionLibraryServiceConfig(), true);
        // Id 0 takes the first free id, 1; id 3 is free and kept; id 1 is taken, so 2 follows; id
        // 3 is taken, so 4 follows.
        assertEquals(1, service.saveReactionSchema(request(0, "a"), null).getId());
        assertEquals(3, service.saveReactionSchema(request(3, "b"), null).getId());
        assertEquals(2, service.saveReactionSchema(request(1, "c"), null).getId());
        assertEquals(4, service.saveReactionSchema(request(3, "d"), null).getId());
        // Lists.transform is a lazy view, so each lookup runs while equals walks the list.
        assertEquals(ImmutableList.of("a", "c", "b", "d"), Lists.transform(
                ImmutableList.of(1, 2, 3, 4), id -> service.getReactionById("reaction_library", id, null, null, null).getName()));
    }
}
