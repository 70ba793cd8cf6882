/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.search.solr.ui.jsp.tags;

import renretia.platform.Platform;

/**
 * Gives a view the platform whose parameters it shows.
 */
public class SolrPlatformTag {

    private Platform platform;

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public Platform getPlatform() {
        return platform;
    }
}
