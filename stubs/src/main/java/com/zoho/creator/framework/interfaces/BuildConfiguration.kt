// Stand-in for the SDK's build settings interface: the fixed properties an app build hands the SDK.
package com.zoho.creator.framework.interfaces

interface BuildConfiguration {
    val isV2API: Boolean
    val removePushNotificationOptionInReport: Boolean
    val restrictOffline: Boolean
    val userAgentPrefix: String
    val userAgentSuffix: String
    val agentType: String
    val authDescription: String
    val isCodeSignedApp: Boolean
    val disableWritingLogs: Boolean
}
