// Stand-in for the SDK's approval history entry: who took which action on a record, with the comment.
package com.zoho.creator.framework.model.components.report;

public class ZCRecordApprovalHistory {

    private final String actionBy;
    private final String action;
    private final String comment;

    public ZCRecordApprovalHistory(String actionBy, String action, String comment) {
        this.actionBy = actionBy;
        this.action = action;
        this.comment = comment;
    }

    public String getActionBy() {
        return actionBy;
    }

    public String getAction() {
        return action;
    }

    public String getComment() {
        return comment;
    }
}
