// Stand-in for the SDK's workspace table: the user's workspaces and which one is the default, kept for use without a fetch.
package com.zoho.creator.framework.databases.user.daos;

import com.zoho.creator.framework.model.WorkSpaceInfo;
import com.zoho.creator.framework.model.ZCWorkSpace;

public interface ZCWorkSpaceTable {
    /** Replaces the stored workspaces with the given ones and their default. */
    void insertWorkSpaceInfo(WorkSpaceInfo workSpaceInfo);

    /** The stored workspaces, or null when none are stored. */
    WorkSpaceInfo getWorkSpaceInfo();

    ZCWorkSpace getDefaultWorkSpace();

    /** Makes the stored workspace of that id the default one. */
    void setDefaultWorkSpace(String workSpaceId);

    /** The id of the stored workspace of that name, or null. */
    String getWorkSpaceId(String workSpaceName);

    /** True when applications of the workspace (null: the default workspace) are stored in the application table. */
    boolean isAppListCacheExists(String workSpaceId);
}
