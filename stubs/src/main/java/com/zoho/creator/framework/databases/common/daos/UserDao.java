// Stand-in for the SDK's user table: what the SDK keeps about the signed-in user (the id of the user's own workspace).
package com.zoho.creator.framework.databases.common.daos;

public interface UserDao {
    /** The id of the signed-in user's own workspace, or null when none is stored. */
    String getMyWorkSpaceId();

    void setMyWorkSpaceId(String myWorkSpaceId);
}
