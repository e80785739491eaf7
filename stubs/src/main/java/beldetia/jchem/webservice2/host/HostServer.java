/*
 * Stand-in for the host web-service platform that loads the module: creates the host's beans
 * (FieldMapper, DatabaseProvider, TaskManager, GlobalCache, an in-memory ReactionAnalysisStorage),
 * loads the module's Spring wiring and serves its resources, with the host's small routes, over
 * HTTP on 127.0.0.1 (port from the system property "reactor.port", default 8080).
 */
package beldetia.jchem.webservice2.host;

import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.simpledb.v2.TableHandler;
import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.AbstractFieldCalculatorFactory;
import beldetia.jchem.ws2base.mapping.FieldMapper;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.util.ResponseWithFileName;
import beldetia.jchem.ws2base.util.StaticDownloadCache;
import beldetia.jchem.ws2common.dto.DisplayOptions;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;
import beldetia.struc.CdkSupport;
import beldetia.struc.RxnMolecule;

import com.beldetia.connect.common.jersey.GsonJsonProvider;
import com.beldetia.reactor.webservice.MetadataReactionAnalysisResource;
import com.beldetia.reactor.webservice.ReactionAnalysisStorage;
import com.beldetia.reactor.webservice.ReactorService;
import com.beldetia.reactor.webservice.library.DefaultReactionLibraryService;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.JsonElement;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.ExceptionMapper;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.openscience.cdk.depict.Depiction;
import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IReaction;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.GenericXmlApplicationContext;

import com.sun.net.httpserver.HttpServer;

public final class HostServer {

    private final GenericXmlApplicationContext context = new GenericXmlApplicationContext();
    private final HttpServer server;

    /**
     * Starts the module on the given loopback port (0 picks a free one).
     */
    public HostServer(int port) {
        TaskManager taskManager = new TaskManager();
        GlobalCache globalCache = new GlobalCache();
        context.registerBean("taskManager", TaskManager.class, () -> taskManager);
        context.registerBean("globalCache", GlobalCache.class, () -> globalCache);
        context.registerBean("databaseProvider", DatabaseProvider.class, DatabaseProvider::new);
        context.registerBean("reactionAnalysisStorage", InMemoryReactionAnalysisStorage.class, InMemoryReactionAnalysisStorage::new);
        // The module's calculator factories (reactionAnalysis) are registered with the field mapper.
        context.registerBean("fieldMapper", FieldMapper.class, () -> {
            List<AbstractFieldCalculatorFactory<?>> factories = Lists.newArrayList();
            context.getBeansOfType(AbstractFieldCalculatorFactory.class).values().forEach(factories::add);
            return new FieldMapper(globalCache, taskManager.getExecutor3(), factories);
        });
        context.load("classpath:reactor-webservice-context.xml");
        context.refresh();

        ResourceConfig config = new ResourceConfig()
                .register(context.getBean(ReactorService.class))
                .register(context.getBean(DefaultReactionLibraryService.class))
                .register(new HostResource(context))
                .register(GsonJsonProvider.class)
                .register(ErrorMapper.class)
                .register((javax.ws.rs.container.ContainerResponseFilter) (request, response) -> {
                    // A library lookup that finds nothing answers 404.
                    if (response.getStatus() == 204 && "GET".equals(request.getMethod())) {
                        response.setStatus(404);
                    }
                });
        server = JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:" + port + "/"), config);
    }

    public URI getBaseUri() {
        return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    public void stop() {
        server.stop(0);
        context.getBean(TaskManager.class).shutdown();
        context.close();
    }

    public static void main(String[] args) {
        HostServer host = new HostServer(Integer.parseInt(System.getProperty("reactor.port", "8080")));
        System.out.println("Reactor web service running at " + host.getBaseUri() + " (Ctrl+C stops it)");
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
    }

    /**
     * The host's routes that the module's jobs need: downloads, images and fields of cached
     * structures, a table's rows and metadata, and the reaction analysis of a table's generator
     * metadata.
     */
    @Path("/")
    public static final class HostResource {

        private final GenericXmlApplicationContext context;

        HostResource(GenericXmlApplicationContext context) {
            this.context = context;
        }

        @GET
        @Path(StaticDownloadCache.PATH + "/{key}")
        public Response download(@PathParam("key") String key) {
            ResponseWithFileName content = StaticDownloadCache.get(key);
            if (content == null) {
                throw new NotFoundException("No download under " + key);
            }
            return Response.ok(content.getContent(), content.getMediaType())
                    .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + content.getFileName() + "\"").build();
        }

        /**
         * The image behind an image link: the cached structure drawn as SVG by CDK.
         */
        @GET
        @Path("util/image/{key}")
        @Produces("image/svg+xml")
        public String image(@PathParam("key") String key, @QueryParam("width") Integer width, @QueryParam("height") Integer height)
                throws CDKException {
            ChMolecule structure = cached(key);
            DepictionGenerator depiction = new DepictionGenerator().withSize(MoreObjects.firstNonNull(width, 520),
                    MoreObjects.firstNonNull(height, 200)).withAtomColors();
            RxnMolecule reaction = RxnMolecule.getReaction(structure.getMolecule());
            if (reaction == null) {
                return depiction.depict(CdkSupport.copy(structure.getMolecule().container())).toSvgStr(Depiction.UNITS_PX);
            }
            IReaction drawn = CdkSupport.BUILDER.newInstance(IReaction.class);
            Arrays.stream(reaction.getReactants()).forEach(m -> drawn.addReactant(CdkSupport.copy(m.container())));
            Arrays.stream(reaction.getAgents()).forEach(m -> drawn.addAgent(CdkSupport.copy(m.container())));
            Arrays.stream(reaction.getProducts()).forEach(m -> drawn.addProduct(CdkSupport.copy(m.container())));
            return depiction.depict(drawn).toSvgStr(Depiction.UNITS_PX);
        }

        /**
         * One calculated field of a cached structure, as the detail links of the library name it.
         */
        @GET
        @Path("util/detail/{key}/fields/{field}")
        @Produces(MediaType.APPLICATION_JSON)
        public BatchResultSet field(@PathParam("key") String key, @PathParam("field") String field, @Context UriInfo uriInfo)
                throws Exception {
            DisplayOptions options = new DisplayOptions();
            options.getInclude().add(field);
            FieldMapper mapper = context.getBean(FieldMapper.class);
            return mapper.calculateFields(ImmutableList.of(cached(key)), mapper.getCalculators(options, new FieldMapperContext(uriInfo, null)),
                    false).getData().get(0);
        }

        private ChMolecule cached(String key) {
            ChMolecule structure = context.getBean(GlobalCache.class).get(key);
            if (structure == null) {
                throw new NotFoundException("No structure under " + key);
            }
            return structure;
        }

        @GET
        @Path("data/{db}/table/{table}")
        @Produces(MediaType.APPLICATION_JSON)
        public List<Map<String, Object>> rows(@PathParam("db") String db, @PathParam("table") String table) {
            List<Map<String, Object>> rows = table(db, table).getRows();
            for (Map<String, Object> row : rows) {
                row.replaceAll((column, value) -> value instanceof Number || value == null ? value : String.valueOf(value));
            }
            return rows;
        }

        @GET
        @Path("data/{db}/table/{table}/metadata")
        @Produces(MediaType.APPLICATION_JSON)
        public Map<String, JsonElement> metadata(@PathParam("db") String db, @PathParam("table") String table) {
            return table(db, table).getMetadata();
        }

        @Path("data/{db}/table/{table}/metadata/reaction")
        public MetadataReactionAnalysisResource reactionAnalysis(@PathParam("db") String db, @PathParam("table") String table) {
            return new MetadataReactionAnalysisResource(context.getBean(ReactorService.class), table(db, table).getMetadata());
        }

        private TableHandler table(String db, String table) {
            return context.getBean(DatabaseProvider.class).getDatabase("default".equals(db) ? null : db).getTable(table);
        }
    }

    /**
     * The exception's message as plain text: 400 for a malformed request, 501 for an operation a
     * library does not support, 500 otherwise.
     */
    public static final class ErrorMapper implements ExceptionMapper<Throwable> {
        @Override
        public Response toResponse(Throwable e) {
            if (e instanceof WebApplicationException) {
                return ((WebApplicationException) e).getResponse();
            }
            int status = 500;
            Throwable reason = e;
            for (Throwable cause : Lists.newArrayList(com.google.common.base.Throwables.getCausalChain(e))) {
                if (cause instanceof IllegalArgumentException || cause instanceof UnsupportedOperationException) {
                    status = cause instanceof IllegalArgumentException ? 400 : 501;
                    reason = cause;
                    break;
                }
            }
            return Response.status(status).type(MediaType.TEXT_PLAIN)
                    .entity(MoreObjects.firstNonNull(reason.getMessage(), reason.toString())).build();
        }
    }

    /**
     * The host's reaction analysis storage, in memory: the last analyzed reaction and reactants.
     */
    public static final class InMemoryReactionAnalysisStorage implements ReactionAnalysisStorage {
        private volatile String reactionSchema;
        private volatile List<String> reactants;

        @Override
        public String loadReactionSchema() {
            return reactionSchema;
        }

        @Override
        public void saveReactionSchema(String reaction) {
            this.reactionSchema = reaction;
        }

        @Override
        public List<String> loadReactants() {
            return reactants;
        }

        @Override
        public void saveReactants(List<String> reactants) {
            this.reactants = ImmutableList.copyOf(reactants);
        }

        @Override
        public void clear() {
            reactionSchema = null;
            reactants = null;
        }
    }
}
