// Stand-in for the SDK's report model: a report component named by its application and link name.
package com.zoho.creator.framework.model.components.report;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;

public class ZCReport extends ZCComponent {

    public ZCReport(String appOwner, String appLinkName, ZCComponentType type, String componentName, String componentLinkName) {
        super(appOwner, appLinkName, type, componentName, componentLinkName, -1);
    }
}
