/*
 * REST service at /util/reaction that generates previews itself and creates the enumeration and
 * analysis subresources on the same library, mapper, databases, reactor pool and storage adapter.
 * The superclass is built with a null temp DB provider. The optional injected provider, and the
 * storage adapter over the optional storage and the task manager's executor, are set only in
 * afterPropertiesSet, so previews and subresources depend on that having run.
 */
package com.beldetia.reactor.webservice;

import beldetia.jchem.monitor.api.TaskManager;
import beldetia.jchem.simpledb.DefaultTempDbProvider;
import beldetia.jchem.simpledb.v2.DatabaseProvider;
import beldetia.jchem.ws2base.GlobalCache;
import beldetia.jchem.ws2base.mapping.FieldMapper;

import com.beldetia.reactor.webservice.dto.PreviewOutputConfig;
import com.beldetia.reactor.webservice.dto.ReactionAnalysisRequest;
import com.beldetia.reactor.webservice.library.api.ReactionLibrary;

import java.util.List;

import javax.ws.rs.Path;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Path("/util/reaction")
public class ReactorServiceImpl extends ReactorResourceBase implements ReactorService, InitializingBean {

    private static final Logger LOG = LoggerFactory.getLogger(ReactorServiceImpl.class);

    private final TaskManager taskManager;

    /**
     * Holds the same pool passed to the base class and hides its protected field within this
     * class.
     */
    private final ConcurrentReactorPool reactorPool;

    private final GlobalCache globalCache;

    /**
     * Optional; when absent, temp tables are created through the main database provider.
     */
    @Autowired(required = false)
    private DefaultTempDbProvider tempDbProvider;

    @Autowired(required = false)
    private ReactionAnalysisStorage storage;

    private ReactionAnalysisStorageAdapter storageAdapter;

    @Autowired
    public ReactorServiceImpl(ReactionLibrary reactionLibrary, FieldMapper fieldMapper, DatabaseProvider dbProvider, TaskManager taskManager,
            ConcurrentReactorPool reactorPool, GlobalCache globalCache) {
        super(reactionLibrary, fieldMapper, dbProvider, null, reactorPool);
        this.taskManager = taskManager;
        this.reactorPool = reactorPool;
        this.globalCache = globalCache;
    }

    /**
     * Runs after field injection, which is why the injected temp DB provider reaches the base
     * class here and not in the constructor.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        setTempDbProvider(tempDbProvider);
        storageAdapter = new ReactionAnalysisStorageAdapter(storage, taskManager.getExecutor3());
    }

    @Override
    public ReactionEnumerationResource enumerate() {
        return new ReactionEnumerationResourceImpl(reactionLibrary, fieldMapper, dbProvider, tempDbProvider, reactorPool, storageAdapter, taskManager,
                globalCache);
    }

    @Override
    public List<String> generatePreview(final ReactionAnalysisRequest request, UriInfo uriInfo) {
        // The image parameters and the limit are read from the output config, or from a default one.
        PreviewOutputConfig outputConfig = request.getOutputConfig() == null ? new PreviewOutputConfig() : request.getOutputConfig();
        return generatePreview(request, outputConfig.getImageParameters(), outputConfig.getLimit(),
                request.getTimeout(), storageAdapter, uriInfo);
    }

    @Override
    public ReactionAnalysisResource analysis() {
        return new ReactionAnalysisResourceImpl(reactionLibrary, fieldMapper, dbProvider, tempDbProvider, reactorPool, storageAdapter, taskManager);
    }
}
