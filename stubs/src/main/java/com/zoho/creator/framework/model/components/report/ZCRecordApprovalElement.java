// Stand-in for the SDK's approval details: a record awaiting approval, its fields with their values and its approval history.
package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.components.form.ZCField;

import java.util.List;

public class ZCRecordApprovalElement {

    private final List<ZCField> fields;
    private final List<String> values;
    private final List<ZCRecordApprovalHistory> history;

    public ZCRecordApprovalElement(List<ZCField> fields, List<String> values, List<ZCRecordApprovalHistory> history) {
        this.fields = fields;
        this.values = values;
        this.history = history;
    }

    public List<ZCField> getFields() {
        return fields;
    }

    public List<String> getValues() {
        return values;
    }

    public List<ZCRecordApprovalHistory> getHistory() {
        return history;
    }
}
