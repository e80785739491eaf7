/*
 * Exercises ReactorService end to end, through its preview, analysis, enumeration, export and
 * metadata analysis, on a HostServer started once for the class. All tests share the host, its
 * service beans, the database and a UriInfo proxy; an acids table is imported once before any test
 * runs. Analysis keeps its last reaction and reactants in ReactionAnalysisStorage between calls,
 * and enumeration writes tables into the shared database that later assertions read back. Requests
 * are written as JSON with single quotes, which are swapped for double quotes before parsing.
 */
package com.beldetia.reactor.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.v2.DatabaseHandler;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.TableHandler;
import beldetia.jchem.webservice2.host.HostServer;
import beldetia.jchem.webservice2.util.moleculeproviders.MolListProvider;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2chapi.importer.UpdatingImportProgress;
import beldetia.jchem.ws2common.dto.ImportParameters;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.beldetia.reactor.webservice.dto.PreviewOutputConfig;
import com.beldetia.reactor.webservice.dto.ReactantsWithSelection;
import com.beldetia.reactor.webservice.dto.ReactionAnalysisRequest;
import com.beldetia.reactor.webservice.dto.ReactionAnalysisResponse;
import com.beldetia.reactor.webservice.dto.ReactionEnumerationRequest;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The reactor service's jobs as the module's wiring joins them in the host stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the storage test must not meet the async saves of the metadata analysis
public class ReactorServiceTest {
    /**
     * A library reaction given by source and id, spliced into request JSON.
     */
    private static final String AMIDE = "'reaction':{'source':'cxn','id':1}";
    /**
     * Two acids and three amines, so a full enumeration has 2 x 3 = 6 combinations.
     */
    private static final String ACIDS = "{'structures':['CC(=O)O','OC(=O)c1ccccc1'],'format':'smiles'}";
    private static final String AMINES = "{'structures':['NC','NCC','NCCC'],'format':'smiles'}";

    private static HostServer host;
    private static ReactorService reactor;
    private static ReactionAnalysisStorage storage;
    private static DatabaseHandler db;
    private static UriInfo uri;

    @BeforeClass
    public static void start() throws Exception {
        host = new HostServer(0);
        reactor = host.getBean(ReactorService.class);
        storage = host.getBean(ReactionAnalysisStorage.class);
        // The database that holds the acids table and receives every enumerated table.
        db = host.getBean(DatabaseProvider.class).getDatabase(null);
        // Only getBaseUri and the builder-returning methods work on this proxy: any other method
        // also gets a UriBuilder back, whatever its return type.
        uri = (UriInfo) Proxy.newProxyInstance(UriInfo.class.getClassLoader(), new Class<?>[] {UriInfo.class},
                (proxy, method, args) -> method.getName().equals("getBaseUri") ? host.getBaseUri() : UriBuilder.fromUri(host.getBaseUri()));
        // Acids with a property, ids 1-3; enumeration takes a subset of them.
        List<ChMolecule> acids = ImmutableList.of(new ChMolecule("CC(=O)O", null), new ChMolecule("OC(=O)c1ccccc1", null), new ChMolecule("CCC(=O)O", null));
        for (int i = 0; i < acids.size(); i++) {
            // The mw values come out as 60, 74 and 88; row 2 carries 74, which is asserted later.
            acids.get(i).getAdditionalData().put("mw", 60 + 14 * i);
        }
        ImportParameters params = new ImportParameters();
        params.setTableName("acids");
        db.importData(new MolListProvider(acids), params, false);
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    private static <T> T json(Class<T> type, String json) {
        // Since every single quote becomes a double quote, test JSON cannot contain an apostrophe.
        return WsGsonBuilder.getGson().fromJson(json.replace('\'', '"'), type);
    }

    private static ReactionAnalysisResponse analyze(String json) {
        // asyncStorage false makes the save finish before analyze returns, so storage assertions
        // can follow at once.
        return reactor.analysis().analyze(json(ReactionAnalysisRequest.class, "{'asyncStorage':false," + json + "}"), uri);
    }

    private static TableHandler enumerate(String table, String json) {
        // The returned handler reads back the table this call just wrote.
        reactor.enumerate().enumerateReaction(json(ReactionEnumerationRequest.class, "{'outputConfig':{'tableName':'" + table + "'}," + json + "}"));
        return db.getTable(table);
    }

    private static String fetch(String url) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    public void previewOfLibraryAndInlineReactionGivesImageLinks() {
        // A limit of 4 caps the links below the 6 possible combinations.
        List<String> links = reactor.generatePreview(json(ReactionAnalysisRequest.class,
                "{" + AMIDE + ",'inputConfigs':[" + ACIDS + "," + AMINES + "],'outputConfig':{'limit':4}}"), uri);
        assertEquals(4, links.size());
        // Links are absolute, built from the host's base URI through the proxy.
        assertTrue(links.get(0).startsWith(host.getBaseUri().toString()));
        // Without output settings the default limit holds.
        assertEquals(5, reactor.generatePreview(json(ReactionAnalysisRequest.class,
                "{" + AMIDE + ",'inputConfigs':[" + ACIDS + "," + AMINES + "],'outputConfig':null}"), uri).size());
        // Only the benzoic acid products hold a benzene ring.
        assertEquals(3, reactor.generatePreview(json(ReactionAnalysisRequest.class, "{'reaction':{'structure':'[*:5][C:1](=[O:2])[OH:3].[*:6][NH2:4]>>"
                + "[*:5][C:1](=[O:2])[NH:4][*:6].[OH2:3]','format':'smiles'},'inputConfigs':[" + ACIDS + "," + AMINES + "],"
                + "'outputConfig':{'limit':10},'substructureFilterMrv':'c1ccccc1'}"), uri).size());
    }

    @Test
    public void previewSlotsAreFilledUpOrShareOneList() {
        // One list for two slots: the amino acid reacts with itself; two given lists for two slots otherwise.
        assertEquals(1, reactor.generatePreview(json(ReactionAnalysisRequest.class, "{" + AMIDE
                + ",'inputConfig':{'structures':['NCC(=O)O'],'format':'smiles'}}"), uri).size());
        // A shorter list of configs is filled up with empty tables: no products.
        ReactionAnalysisResponse response = analyze(AMIDE + ",'inputConfigs':[" + ACIDS + "]");
        // The missing slot is still reported as a reactant entry.
        assertEquals(2, response.getReactants().size());
        assertTrue(response.getPreview().isEmpty());
        // So is a config with neither structures nor a table.
        assertTrue(analyze(AMIDE + ",'inputConfigs':[" + ACIDS + ",{'format':'smiles'}]").getPreview().isEmpty());
    }

    @Test
    public void inlineReactantsAreReadInTheirFormat() throws Exception {
        // A molfile whose title starts with '<' is no mrv when its format says so.
        String mol = MolExporter.exportToFormat(MolImporter.importMol("NC"), "mol").replaceFirst("^[^\n]*", "<methylamine>");
        ReactionAnalysisRequest request = json(ReactionAnalysisRequest.class, "{" + AMIDE + ",'inputConfigs':[" + ACIDS + "]}");
        // The mol block is added after parsing, with "mol" as its format, beside the two acids.
        request.getInputConfigs().add(new ReactantsWithSelection(ImmutableList.of(mol), "mol"));
        // Two acids x one amine give 2 previews.
        assertEquals(2, reactor.generatePreview(request, uri).size());
    }

    @Test
    public void analyzeStoresReusesAndClearsItsInput() {
        ReactionAnalysisResponse first = analyze(AMIDE + ",'inputConfigs':[" + ACIDS + "," + AMINES + "],'outputConfig':{'limit':2}");
        assertEquals("cxn", first.getSource());
        // The library reaction with id 1 from source "cxn" is named "Amide formation".
        assertEquals(1, first.getId());
        assertEquals("Amide formation", first.getName());
        assertNotNull(first.getReactionExample().getData().get("image"));
        assertNotNull(first.getReactionSchema().getData().get("structureData"));
        assertEquals(2, first.getReactantCount());
        assertEquals(2, first.getReactants().size());
        assertEquals(2, first.getPreview().size());
        assertNull(first.getError());
        assertTrue(storage.loadReactionSchema().contains("Amide formation"));
        // After the first call the schema text and both reactant lists are stored.
        assertEquals(2, storage.loadReactants().size());

        // No reaction and no inputs: the stored reaction and reactants are reused, now with a
        // limit of 3.
        ReactionAnalysisResponse again = analyze("'outputConfig':{'limit':3}");
        assertEquals("Amide formation", again.getName());
        assertEquals(3, again.getPreview().size());
        // Without output settings the preview keeps its default limit.
        assertEquals(5, analyze("'outputConfig':null").getPreview().size());
        // Reactants taken from storage: the new reaction is analyzed but nothing is saved again.
        assertEquals("Ester formation", analyze("'reaction':{'source':'cxn','id':2}").getName());
        assertTrue(storage.loadReactionSchema().contains("Amide formation"));

        // Clearing empties both the schema and the reactants.
        reactor.analysis().clearStorage();
        assertNull(storage.loadReactionSchema());
        assertNull(storage.loadReactants());
        // With nothing stored there is neither reaction nor reactants to use, so analysis is
        // refused.
        assertThrows(IllegalStateException.class, () -> analyze("'timeout':0"));
    }

    @Test
    public void analyzeSetsErrorForStructureThatIsNoReaction() {
        // A structure that is not a reaction is reported in the response, not thrown.
        ReactionAnalysisResponse response = analyze("'reaction':{'structure':'CCO','format':'smiles'},'inputConfig':" + ACIDS);
        assertEquals("The given structure is not a valid reaction!", response.getError());
        // The preview is null, not empty, when analysis fails.
        assertNull(response.getPreview());
    }

    @Test
    public void enumerateWritesKeptProductsWithColumnsAndMetadata() {
        // subsetIds 1 and 2 select the acetic and benzoic acid rows of the acids table.
        TableHandler table = enumerate("amides", AMIDE + ",'inputConfigs':[{'tableName':'acids','subsetIds':[1,2]}," + AMINES + "]");
        List<Map<String, Object>> rows = table.getRows();
        // 2 acids x 3 amines; the water is dropped.
        assertEquals(6, rows.size());
        // Ids are compared as strings because the column types are not fixed here.
        assertEquals(ImmutableList.of("1", "2"), rows.stream().map(r -> String.valueOf(r.get("Reactant 1 Id"))).distinct().sorted().collect(Collectors.toList()));
        // With water removed the amide is the only product of each row, so every row carries
        // number 1.
        assertTrue(rows.stream().allMatch(r -> "1".equals(String.valueOf(r.get("Product #")))));
        // Columns starting with "cd_" are skipped; "R1: mw" is the acid's mw column, prefixed with
        // its reactant slot.
        assertEquals(ImmutableList.of("Product #", "Reactant 1", "Reactant 1 Id", "Reactant 2", "Reactant 2 Id", "Synthesis", "R1: mw"),
                table.listHeaderInfos().keySet().stream().filter(c -> !c.startsWith("cd_")).collect(Collectors.toList()));
        // Acid row 2 has mw 60 + 14 x 1 = 74.
        assertEquals("74", String.valueOf(rows.stream().filter(r -> "2".equals(String.valueOf(r.get("Reactant 1 Id")))).findFirst().get().get("R1: mw")));

        Map<String, JsonElement> metadata = table.getMetadata();
        assertEquals("reactor", metadata.get("generatorType").getAsString());
        // The reaction is kept as JSON, so its name can be read back for a rerun.
        assertEquals("Amide formation", metadata.get("generatorReaction").getAsJsonObject().get("name").getAsString());
        // Both reactant lists are stored with the table.
        assertEquals(2, metadata.get("_generatorReactants").getAsJsonArray().size());
        assertTrue(metadata.get("generatorParams").isJsonNull());

        // A substructure filter keeps only its hits.
        assertEquals(3, enumerate("benzamides", AMIDE + ",'inputConfigs':[" + ACIDS + "," + AMINES + "],'substructureFilterMrv':'c1ccccc1'").getRows().size());
    }

    @Test
    public void enumerateDropsByProductByIndex() {
        // Transesterification: the methanol left (two heavy atoms) goes only by the by-product index.
        String reaction = "'reaction':{'structure':'[*:1][C:2](=[O:3])[O:4][CH3:5].[*:6][OH:7]>>[*:1][C:2](=[O:3])[O:7][*:6].[O:4][CH3:5]','format':'smiles'%s}"
                + ",'inputConfigs':[{'structures':['CC(=O)OC'],'format':'smiles'},{'structures':['OCC'],'format':'smiles'}]";
        // Without a by-product index both the ester and the methanol are written as rows: 2 in
        // all.
        assertEquals(2, enumerate("esters", String.format(reaction, "")).getRows().size());
        // By-product indices count products from 1, so [2] removes the methanol and leaves only
        // the ester.
        assertEquals(1, enumerate("esters-only", String.format(reaction, ",'properties':{'byproduct':[2]}")).getRows().size());
        // A by-product listed first is found by its index before the single heavy atoms leave.
        assertEquals(1, enumerate("amide-only", "'reaction':{'structure':'[C:1][C:2](=[O:3])[OH:4].[NH2:5][C:6]>>[OH2:4].[C:1][C:2](=[O:3])[NH:5][C:6]',"
                + "'format':'smiles','properties':{'byproduct':[1]}},'inputConfigs':[{'structures':['CC(=O)O'],'format':'smiles'},"
                + "{'structures':['CN'],'format':'smiles'}]").getRows().size());
    }

    @Test
    public void enumerateRefusesMissingOutputAndReactionWithoutPreview() {
        // A request without output settings is refused before any enumeration starts.
        assertThrows(IllegalArgumentException.class, () -> reactor.enumerate().enumerateReaction(json(ReactionEnumerationRequest.class, "{" + AMIDE + "}")));
        // Two amine lists give no products, so the preview check fails with this message.
        Exception e = assertThrows(IllegalStateException.class, () -> enumerate("none", AMIDE + ",'monitorId':'f','inputConfigs':[" + AMINES + "," + AMINES + "]"));
        assertTrue(e.getMessage().contains("did not provide results"));
        // A failed enumeration leaves no table behind.
        assertFalse(db.listTables().containsKey("none"));
        // The reactants' own import does not report to the job's monitor.
        assertEquals(0, ((UpdatingImportProgress) host.getBean(TaskManager.class).getProgress("f").get()).getProgress(), 0);
    }

    @Test
    public void streamGivesDownloadOfProductsInFormat() throws Exception {
        // Double-quoted once, since this body goes straight over HTTP without the json helper.
        String request = ("{" + AMIDE + ",'inputConfigs':[" + ACIDS + "," + AMINES + "]}").replace('\'', '"');
        // The stream endpoint takes the format in its path and answers with a download URL as its
        // body.
        String url = HttpClient.newHttpClient().send(HttpRequest.newBuilder(host.getBaseUri().resolve("util/reaction/enumerate/stream/smiles"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(request)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
        // One SMILES line per product: 2 acids x 3 amines = 6.
        List<String> smiles = fetch(url).lines().collect(Collectors.toList());
        assertEquals(6, smiles.size());
        // Every line holds nitrogen, so the water never reaches the export.
        assertTrue(smiles.stream().allMatch(s -> s.contains("N")));
        String sdf = fetch(reactor.enumerate().enumerateReactionExportUrlGen("sdf", json(ReactionEnumerationRequest.class, request), uri));
        // Each SD record ends with "$$$$", so 6 records split into 7 pieces.
        assertEquals(6, sdf.split("\\$\\$\\$\\$").length - 1);
        assertTrue(sdf.contains("> <Synthesis>"));
        assertTrue(fetch(reactor.enumerate().enumerateReactionExportUrlGen("mrv", json(ReactionEnumerationRequest.class, request), uri)).contains("<cml"));
        // An unknown format is refused when the URL is generated.
        assertThrows(RuntimeException.class, () -> reactor.enumerate().enumerateReactionExportUrlGen("xyz", json(ReactionEnumerationRequest.class, request), uri));
        // The export reports to the request's monitor.
        reactor.enumerate().enumerateReactionExportUrlGen("smiles", json(ReactionEnumerationRequest.class,
                "{" + AMIDE + ",'monitorId':'s','checkPreview':false,'inputConfig':{'tableName':'acids'}}"), uri);
        // Progress reaches 100 once the export finishes; checkPreview false skips the preview
        // check.
        assertEquals(100, ((UpdatingImportProgress) host.getBean(TaskManager.class).getProgress("s").get()).getProgress(), 0);
    }

    @Test
    public void metadataAnalysisRerunsTheEnumeratedReaction() {
        TableHandler table = enumerate("amides-meta", AMIDE + ",'inputConfigs':[" + ACIDS + "," + AMINES + "]");
        // The resource rebuilds the request from the table's metadata alone; only the limit comes
        // from the caller.
        ReactionAnalysisResponse response = new MetadataReactionAnalysisResource(reactor, table.getMetadata())
                .analyzeReactionMetadata(json(PreviewOutputConfig.class, "{'limit':2}"), uri);
        assertEquals("Amide formation", response.getName());
        assertEquals(2, response.getReactantCount());
        assertEquals(2, response.getPreview().size());
        // One stored list serves both slots.
        TableHandler single = enumerate("self-amides", AMIDE + ",'inputConfig':{'structures':['NCC(=O)O'],'format':'smiles'}");
        // The self-amide table was enumerated from a single list, and its metadata still fills
        // both slots from it.
        assertEquals(1, new MetadataReactionAnalysisResource(reactor, single.getMetadata())
                .analyzeReactionMetadata(new PreviewOutputConfig(), uri).getPreview().size());
    }

    @Test
    public void metadataAnalysisRefusesForeignMetadata() {
        Map<String, JsonElement> foreign = ImmutableMap.of("generatorType", new JsonPrimitive("other"));
        // Metadata from another generator type is refused.
        assertThrows(IllegalStateException.class, () -> new MetadataReactionAnalysisResource(reactor, foreign).analyzeReactionMetadata(new PreviewOutputConfig(), uri));
        // So is missing metadata.
        assertThrows(IllegalStateException.class, () -> new MetadataReactionAnalysisResource(reactor, null).analyzeReactionMetadata(new PreviewOutputConfig(), uri));
        TableHandler table = enumerate("amides-noconfig", AMIDE + ",'inputConfigs':[" + ACIDS + "," + AMINES + "]");
        // Valid metadata with null output settings is an argument error, not a state error.
        assertThrows(IllegalArgumentException.class, () -> new MetadataReactionAnalysisResource(reactor, table.getMetadata()).analyzeReactionMetadata(null, uri));
    }

    @Test
    public void reactionAnalysisCalculatorIsRefusedForWantOfLicence() {
        // Registered with the host's field mapper (an unknown name would be an IllegalArgumentException), but unlicensed.
        Exception e = assertThrows(IllegalStateException.class,
                () -> host.getBean(FieldMapper.class).getCalculatorFactory().calculatorFromString("reactionAnalysis()", Object.class, Object.class));
        // The refusal names the missing licence.
        assertTrue(e.getMessage().contains("licence"));
    }
}
