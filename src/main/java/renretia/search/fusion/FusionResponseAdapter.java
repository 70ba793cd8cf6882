package renretia.search.fusion;

import java.util.List;

import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.util.NamedList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.model.DataObject;
import renretia.model.Response;
import renretia.model.messages.Message;
import renretia.search.fusion.util.FusionUtils;
import renretia.search.fusion.util.SolrDataMapper;
import renretia.search.solr.SolrResponseAdapter;

/**
 * A LucidWorks Fusion response adapter for creating messages
 * from within 'fusion' field in the query response.
 */
public class FusionResponseAdapter extends SolrResponseAdapter {

    private static final Logger logger = LoggerFactory.getLogger(FusionResponseAdapter.class);

    /**
     * Creates a top-level entry within the response object for
     * any 'fusion' field.
     * @param response the renretia response object being created
     * @param engineResponse the platform response
     */
    @SuppressWarnings("unchecked")
    @Override
    public void custom(Response response, QueryResponse engineResponse) throws Exception {
        super.custom(response, engineResponse);
        Object fusionData = engineResponse.getResponse().get("fusion");
        // Only a NamedList "fusion" section becomes messages; an absent section or any other type
        // is ignored.
        if(fusionData instanceof NamedList) {
            DataObject dataObject = new SolrDataMapper().map((NamedList)fusionData);
            // Each key becomes the message type, e.g. {"banner": ["a", "b"]} gives two "banner"
            // messages with values a and b.
            dataObject.forEach((k, v) -> {
                // a value may be a list, an array or a single value
                if (v instanceof List){
                    ((List)v).forEach(el -> response.addMessage(createMessage(k, el)));
                } else if (v instanceof Object[]) {
                    for (Object o : (Object[])v) {
                        response.addMessage(createMessage(k, o));
                    }
                } else {
                    response.addMessage(createMessage(k, v));
                }
            });
        }
        // Runs whether or not a "fusion" section was present.
        FusionUtils.appendTrackingInformationToResponse(response, engineResponse);
    }

    private Message createMessage(String type, Object value){
        Message msg = new Message();
        msg.setType(type);
        msg.setValue(value);
        logger.debug("Adding message to Fusion response {} = {}", type, value);
        return msg;
    }

}
