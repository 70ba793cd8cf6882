/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.search.solr;

import org.apache.solr.common.SolrInputDocument;

import renretia.model.Content;
import renretia.platform.AbstractContentAdapter;
import renretia.platform.Platform;

/**
 * Maps a document's id and each of its fields to a {@link SolrInputDocument}; a list gives a field
 * several values.
 */
public class SolrContentAdapter extends AbstractContentAdapter<SolrInputDocument> {

    @Override
    public SolrInputDocument map(Platform platform, Content content) {
        SolrInputDocument document = new SolrInputDocument();
        document.addField("id", content.getId());
        content.getFields().forEach(document::addField);
        return document;
    }
}
