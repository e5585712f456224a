// Stand-in for the SDK's form field model: a field's link name and display label.
package com.zoho.creator.framework.model.components.form;

public class ZCField {

    private final String fieldName;
    private final String displayName;

    public ZCField(String fieldName, String displayName) {
        this.fieldName = fieldName;
        this.displayName = displayName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
