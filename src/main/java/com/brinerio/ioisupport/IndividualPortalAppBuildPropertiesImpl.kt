/*
 * Supplies a fixed BuildConfiguration to the framework. Every flag and string is a constant except
 * the user agent suffix, which is built from the context once, at construction.
 */
package com.brinerio.ioisupport

import android.content.Context

import com.zoho.creator.framework.interfaces.BuildConfiguration

class IndividualPortalAppBuildPropertiesImpl(context: Context) : BuildConfiguration {
    override val isV2API: Boolean = false

    override val removePushNotificationOptionInReport: Boolean = false

    override val restrictOffline: Boolean = false

    override val userAgentPrefix: String = "ZohoCreator"

    /**
     * For a package named a.b, the suffix becomes PortalStandaloneApp/a.b.
     */
    override val userAgentSuffix: String = "PortalStandaloneApp/" + context.getPackageName()

    override val agentType: String = "PortalRebrandedApp - Android"

    override val authDescription: String = "ZohoCreator Android"

    override val isCodeSignedApp: Boolean = true

    override val disableWritingLogs: Boolean = true
}
