// Stand-in for the SDK's workspace model: one workspace the user belongs to.
package com.zoho.creator.framework.model;

public class ZCWorkSpace {

    private final String workSpaceId;
    private final String name;
    private final boolean isSuperAdmin;

    public ZCWorkSpace(String workSpaceId, String name, boolean isSuperAdmin) {
        this.workSpaceId = workSpaceId;
        this.name = name;
        this.isSuperAdmin = isSuperAdmin;
    }

    public String getWorkSpaceId() {
        return workSpaceId;
    }

    public String getName() {
        return name;
    }

    /** True for the workspace the user owns. */
    public boolean isSuperAdmin() {
        return isSuperAdmin;
    }
}
