// Stand-in for the SDK's workspace list: the user's workspaces and the default one among them.
package com.zoho.creator.framework.model;

import java.util.List;

public class WorkSpaceInfo {

    private final List<ZCWorkSpace> workSpaceList;
    private final ZCWorkSpace defaultWorkSpace;

    public WorkSpaceInfo(List<ZCWorkSpace> workSpaceList, ZCWorkSpace defaultWorkSpace) {
        this.workSpaceList = workSpaceList;
        this.defaultWorkSpace = defaultWorkSpace;
    }

    public List<ZCWorkSpace> getWorkSpaceList() {
        return workSpaceList;
    }

    public ZCWorkSpace getDefaultWorkSpace() {
        return defaultWorkSpace;
    }
}
