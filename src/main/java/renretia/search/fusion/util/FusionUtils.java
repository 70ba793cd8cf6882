/*
 * Static helpers for queries sent to Fusion: the first two copy the user's id and the session from
 * the request onto the outgoing SolrJ query, and the third copies the Fusion query id from the
 * engine's response header into the response's facts. They keep no state, so callers may use them
 * in any order.
 */
package renretia.search.fusion.util;

import java.util.LinkedHashMap;
import java.util.Objects;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.util.NamedList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import renretia.activity.utils.TrackingUtils;
import renretia.http.model.RenretiaContext;
import renretia.model.Query;
import renretia.model.Response;
import renretia.platform.Platform;
import renretia.search.fusion.FusionPlatform;

public class FusionUtils {

    private static final Logger logger = LoggerFactory.getLogger(FusionUtils.class);

    protected static final String USER_ID_PARAMETER = "user-id";
    protected static final String DEFAULT_USER_ID_PARAMETER = "username";


    public static void appendUsernameToQuery(Platform platform, Query query, SolrQuery mappedQuery) {

        String userId = query.getUser().getId();
        // An empty user id adds no parameters at all, not even the default "username" one.
        if (!userId.isEmpty()) {

            // default "username" parameter
            if (Objects.nonNull(mappedQuery.get(DEFAULT_USER_ID_PARAMETER))) {
                mappedQuery.remove(DEFAULT_USER_ID_PARAMETER);
            }
            mappedQuery.setParam(DEFAULT_USER_ID_PARAMETER, userId);

            logger.trace("Appending {}={} parameter to the query to Fusion", DEFAULT_USER_ID_PARAMETER, userId);

            if(platform != null) {

                logger.trace("Impersonate: {} in platform {}", platform.getParameterBooleanValue(FusionPlatform.IMPERSONATE), platform.getClass());
                // With impersonate on, the id is sent a second time under the name configured in
                // user-id. For example, user-id "uid" and id "u1" give username=u1 and uid=u1.
                if (platform.getParameterBooleanValue(FusionPlatform.IMPERSONATE) && platform.hasParameter(USER_ID_PARAMETER)) {
                    String userIdParameter = platform.getParameterStringValue(USER_ID_PARAMETER);
                    // A configured name equal to "username", in any case, is skipped because that
                    // key was already set above.
                    if (userIdParameter != null && !userIdParameter.equalsIgnoreCase(DEFAULT_USER_ID_PARAMETER)) {
                        if (Objects.nonNull(mappedQuery.get(userIdParameter))) {
                            mappedQuery.remove(userIdParameter);
                        }
                        mappedQuery.setParam(userIdParameter, userId);

                        logger.trace("Appending {}={} parameter to the query to Fusion", userIdParameter, userId);
                    }
                }
            }
        }
    }

    public static void appendSessionIDToQuery(RenretiaContext renretiaContext, SolrQuery mappedQuery) {

        if(renretiaContext != null) {
            // The entry is cast to String, so a session value of any other type throws
            // ClassCastException here.
            String session = (String) renretiaContext.get("session");

            mappedQuery.setParam("session", session);
            logger.trace("Appending {}={} parameter to the query to Fusion", "session", session);
        }
    }

    public static void appendTrackingInformationToResponse(Response response, QueryResponse engineResponse) {

        Object responseHeader = engineResponse.getResponse().get("responseHeader");

        if (responseHeader != null) {
            // The mapper turns the header's NamedList into a map so its "params" entry can be
            // read. Only a LinkedHashMap is used; any other shape adds no tracking information.
            SolrDataMapper mapper = new SolrDataMapper();
            Object paramObj = mapper.map((NamedList) responseHeader).get("params");
            LinkedHashMap params = paramObj instanceof LinkedHashMap ? (LinkedHashMap) paramObj : null;

            if (params != null && params.containsKey("fusionQueryId")) {
                TrackingUtils.addTrackingInformation(response.getFacts(), "fusionQueryId", params.get("fusionQueryId"));
            }
        }
    }


}
