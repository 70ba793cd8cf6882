package renretia.search.fusion;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.SolrInputField;

import renretia.model.Content;
import renretia.platform.AbstractContentAdapter;
import renretia.platform.Platform;
import renretia.search.solr.SolrContentAdapter;
import renretia.util.ObjectMapperFactory;

/**
 * Content adapter for indexing documents to Fusion
 */
public class FusionContentAdapter extends AbstractContentAdapter<FusionInputDocument> {

    private static final String ID = "id";

    private static final String NAME = "name";

    private static final String VALUE = "value";

    private static final String CLASS_ANNOTATION = "@class";

    private static ObjectMapper objectMapper = ObjectMapperFactory.get();
    private SolrContentAdapter solrContentAdapter;

    @Inject
    public FusionContentAdapter(SolrContentAdapter solrContentAdapter) {
        this.solrContentAdapter = solrContentAdapter;
    }

    /**
     * Maps a {@link Content} object to a {@link FusionInputDocument}
     * @param platform the platform to where this document might be stored
     * @param content the RenreTia {@link Content} object to map
     * @return the mapped {@link FusionInputDocument}
     */
    @Override
    public FusionInputDocument map(Platform platform, Content content){
        // The Solr adapter maps the content first, so its field mapping rules also shape the
        // Fusion document.
        return toFusionDoc(solrContentAdapter.map(platform, content));
    }

    /**
     * A RenreTia {@link SolrInputDocument} is an object, a Fusion
     * {@link FusionInputDocument} is a list of key-value pairs
     */
    private FusionInputDocument toFusionDoc(SolrInputDocument doc) {
        FusionInputDocument fusionDoc = new FusionInputDocument();
        // A null Solr document yields an empty FusionInputDocument, with no id or fields, rather
        // than an error.
        if(doc != null) {
            Object docId = doc.getFieldValue(ID);
            // Fusion documents must carry an id, so a document without one is rejected outright.
            if (docId == null) {
                throw new IllegalStateException("Unable to resolve the id for document: " + doc);
            }
            fusionDoc.setId(docId);
            List<Map<String, Object>> fields = new ArrayList<>();
            for (String field : doc.getFieldNames()) {
                // The id is already carried by setId, so it is not repeated among the fields.
                if (!ID.equals(field)) {
                    appendField(doc, field, fields);
                }
            }
            fusionDoc.setFields(fields);
        }
        return fusionDoc;
    }

    @SuppressWarnings("unchecked")
    private void appendField(SolrInputDocument doc, String field, List<Map<String, Object>> fields) {
        SolrInputField solrInputField = doc.getField(field);
        int valueCount = solrInputField.getValueCount();
        // A field with no values adds no entry.
        if(valueCount <= 0) {
            return;
        }
        if(valueCount == 1) {
            Map<String, Object> fieldMap = mapField(field, solrInputField.getFirstValue());
            if (fieldMap != null) {
                fields.add(fieldMap);
            }
        } else {
            // A multi-valued field becomes one name/value entry per value, e.g. tags [a, b] gives
            // {name: tags, value: a} and {name: tags, value: b}.
            for (Object value : solrInputField.getValues()) {
                Map<String, Object> fieldMap = mapField(field, value);
                if (fieldMap != null) {
                    fields.add(fieldMap);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> mapField(String fieldName, Object val) {
        Map<String, Object> fieldMap = new HashMap<>(10);
        fieldMap.put(NAME, fieldName);
        // Only these types and null are sent as plain values; anything else goes through one of the
        // branches below.
        if (val == null || val instanceof String || val instanceof Boolean || val instanceof List || val instanceof Integer
                || val instanceof Double) {
            fieldMap.put(VALUE, val);
        } else if (val instanceof Long || val instanceof Float || val instanceof Date) {
            // Long, Float and Date values are sent together with their type name
            List valArr = new ArrayList();
            valArr.add(val.getClass().getName());
            valArr.add(val);
            fieldMap.put(VALUE, valArr);
        } else {
            // Other objects are converted into a map carrying a class annotation
            Map<String, Object> map = objectMapper.convertValue(val, Map.class);
            // The annotation sits alongside the object's own properties in the converted map.
            map.put(CLASS_ANNOTATION, Map.class.getName());
            map.forEach(this::mapField);
            fieldMap.put(VALUE, map);
        }
        return fieldMap;
    }

}
