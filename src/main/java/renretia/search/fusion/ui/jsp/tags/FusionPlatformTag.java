package renretia.search.fusion.ui.jsp.tags;

import com.google.inject.Inject;

import renretia.platform.Platform;
import renretia.search.fusion.Fusion;
import renretia.search.solr.ui.jsp.tags.SolrPlatformTag;

/**
 * Exposes the Fusion {@link Platform platform} to the views, allowing for the retrieval of
 * parameters declared in the platform definition.
 */
public class FusionPlatformTag extends SolrPlatformTag {

    /**
     * Injects the platform to the tag
     *
     * @param platform The platform
     */
    @Override
    @Inject
    public void setPlatform(@Fusion Platform platform) {
        // The override exists to add the @Fusion qualifier, so injection supplies the Fusion
        // platform.
        super.setPlatform(platform);
    }
}
