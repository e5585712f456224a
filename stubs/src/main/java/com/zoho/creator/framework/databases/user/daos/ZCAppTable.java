// Stand-in for the SDK's application table: the properties of the user's applications kept for use without the app list.
package com.zoho.creator.framework.databases.user.daos;

import com.zoho.creator.framework.model.ZCApplication;

import java.util.List;

public interface ZCAppTable {
    /** Stores (or replaces) the rows of the given applications. */
    void insertApplications(List<ZCApplication> applications);

    /**
     * Copies the stored workspace, theme, icon and offline properties into the application found by
     * its owner and link name; false when none is stored.
     */
    boolean setApplicationProperties(ZCApplication zcApp);

    /** True when any application of the workspace is stored. */
    boolean isApplicationsAvailable(String workSpaceId);
}
