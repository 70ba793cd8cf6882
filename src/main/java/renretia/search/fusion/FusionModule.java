/*
 * Guice bindings that, under the Fusion annotation, map the platform and the query, response and
 * content adapter types to their implementations, and register the Fusion request builders and
 * service. The Fusion content adapter is injected with a SolrContentAdapter and reshapes the Solr
 * documents it produces.
 */
package renretia.search.fusion;

import com.google.inject.TypeLiteral;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.AbstractRenreTiaModule;
import renretia.RenreTiaModule;
import renretia.platform.ContentAdapter;
import renretia.platform.Platform;
import renretia.platform.QueryAdapter;
import renretia.platform.ResponseAdapter;
import renretia.search.fusion.api.query.QueryApiRequestBuilder;
import renretia.search.fusion.api.query.QueryPipelineApiRequestBuilder;
import renretia.search.fusion.service.FusionService;
import renretia.search.solr.SolrContentAdapter;

/**
 * A Guice module that binds the Fusion platform
 */
public class FusionModule extends AbstractRenreTiaModule {

    private final static Logger logger = LoggerFactory.getLogger(FusionModule.class);

    public FusionModule(){
        // Constructed with the lowest priority defined by RenreTiaModule.Priority.
        super(RenreTiaModule.Priority.LOWEST);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void configure() {
        bind(Platform.class).annotatedWith(Fusion.class).to(FusionPlatform.class);
        // The anonymous TypeLiteral subclass keeps the generic argument, so
        // QueryAdapter<SolrQuery> gets its own binding apart from other QueryAdapter types.
        bind(new TypeLiteral<QueryAdapter<SolrQuery>>(){}).annotatedWith(Fusion.class).to(FusionQueryAdapter.class);
        bind(new TypeLiteral<ResponseAdapter<QueryResponse>>(){}).annotatedWith(Fusion.class).to(FusionResponseAdapter.class);
        // Fusion reuses the Solr adapter for content in SolrInputDocument form.
        bind(new TypeLiteral<ContentAdapter<SolrInputDocument>>(){}).annotatedWith(Fusion.class).to(SolrContentAdapter.class);
        bind(new TypeLiteral<ContentAdapter<FusionInputDocument>>(){}).annotatedWith(Fusion.class).to(FusionContentAdapter.class);
        // These untargeted bindings let Guice build each concrete class itself.
        bind(QueryPipelineApiRequestBuilder.class);
        bind(QueryApiRequestBuilder.class);
        bind(FusionService.class);
        logger.info("Fusion Platform Module loaded!");
    }

}
