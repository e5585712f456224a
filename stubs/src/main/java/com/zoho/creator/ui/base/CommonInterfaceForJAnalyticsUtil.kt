// Stand-in for the SDK's analytics callbacks.
package com.zoho.creator.ui.base

interface CommonInterfaceForJAnalyticsUtil {
    interface AnalyticsUserConsentDialog {
        fun OnDismiss()
    }
}
