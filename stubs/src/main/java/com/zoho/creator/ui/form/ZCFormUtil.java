// Stand-in for the SDK's form helper: saving a form offline (the records database has no store step for forms yet, so the save ends in an error).
package com.zoho.creator.ui.form;

import android.content.Context;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.ui.base.OfflineHelper;

public final class ZCFormUtil {

    private ZCFormUtil() {
    }

    public static void saveFormOffline(Context context, ZCApplication zcApp, ZCComponent zcComp, OfflineHelper offlineHelper,
                                       boolean isSelectedToSync) throws ZCException {
        ZCException error = new ZCException(zcComp.getComponentName() + " can not be stored offline.", 5, zcComp.getComponentLinkName());
        offlineHelper.setErrorOccurred(zcComp.getComponentLinkName(), error);
        throw error;
    }
}
