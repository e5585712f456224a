// Stand-in for the SDK's approval task: one record of an application waiting for (or done with) approval, named by its first field's value.
package com.zoho.creator.framework.model.components.report;

public class ZCApprovalTask {

    private final String approvalId;
    private final String formLinkName;
    private final String recordId;
    private final String title;
    private final String status;

    public ZCApprovalTask(String approvalId, String formLinkName, String recordId, String title, String status) {
        this.approvalId = approvalId;
        this.formLinkName = formLinkName;
        this.recordId = recordId;
        this.title = title;
        this.status = status;
    }

    public String getApprovalId() {
        return approvalId;
    }

    public String getFormLinkName() {
        return formLinkName;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }
}
