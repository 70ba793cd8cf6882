package renretia.search.fusion.util;

import org.apache.solr.common.util.NamedList;

import renretia.model.DataObject;

/**
 * Utility class to map data types from Solr to Renretia
 */
public class SolrDataMapper {

  private static final int MAX_DEPTH = 10;

  public DataObject map(NamedList namedList) {
    DataObject data = new DataObject();
    // Nested NamedLists are converted into maps down to 10 levels.
    data.putAll( namedList.asMap(MAX_DEPTH) );
    return data;
  }
}
