/*
 * Sets ZOHOCreator and ZCBaseUtil's static configuration once, at application start. It keeps the
 * BuildConfiguration from ZCreatorApplication, applies server domains saved in the
 * CreatorOnPremise preferences, and rebuilds a ZCPortal from the CUSTOMERPORTAL preferences. It
 * then installs the OAuth and UI helpers.
 */
package com.brinerio.ioisupport

import android.app.Application
import android.content.Context
import android.net.Uri

import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Hands the SDK this build's configuration at start: build properties, server domains, the stored
 * portal and the app's UI helper.
 */
object ZCAppConfiguration {
    /**
     * lateinit: reading it before initializeAppConfigurationSettings has run throws
     * UninitializedPropertyAccessException. Only this object can set it.
     */
    lateinit var buildConfiguration: BuildConfiguration
        private set

    @JvmStatic
    fun initializeAppConfigurationSettings(application: Application) {
        // The cast throws ClassCastException unless the Application is a ZCreatorApplication.
        buildConfiguration = (application as ZCreatorApplication).provideBuildConfigurationInstance()

        // Server domains saved by the server-URL sign-in screen; without them the SDK keeps its defaults.
        val serverPref = application.getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE)
        // Only the URI authority (host and optional port) is applied. A URL that parses with no
        // authority is skipped.
        serverPref.getString("Creator_URL", null)?.let { Uri.parse(it).authority }?.let { ZOHOCreator.setDefaultCreatorDomain(it) }
        // The accounts value is kept only if it contains "://". Everything after that separator,
        // including any path, becomes the domain.
        serverPref.getString("Accounts_URL", null)?.takeIf { it.contains("://") }?.let {
            ZOHOCreator.setDefaultAccountsDomain(it.substringAfter("://"))
        }

        // The portal signed in to before, as kept in the CUSTOMERPORTAL preferences.
        val portalPref = application.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE)
        // A PORTALID of 0 is treated as no stored portal. The other portal fields are read only
        // when an id is present.
        val portalId = portalPref.getLong("PORTALID", 0)
        if (portalId != 0L) {
            ZOHOCreator.setZCPortal(ZCPortal(portalId, portalPref.getString("PORTALSUBDOMAIN", ""),
                portalPref.getString("PORTALURL", ""), portalPref.getBoolean("PORTALHASSAMLAUTH", false)))
        }

        ZOHOCreator.setZCOAuthHelper(OAuthHelperImplementation())
        ZCBaseUtil.setApplicationUIHelper(ApplicationUIHelperImpl())
    }
}
