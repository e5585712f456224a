// Stand-in for the SDK's component types: the kinds of entries a section lists.
package com.zoho.creator.framework.model.components;

public enum ZCComponentType {
    FORM, REPORT, CALENDAR, APPROVALS_PENDING, APPROVALS_COMPLETED, GLOBAL_SEARCH, SETTINGS, UNKNOWN
}
