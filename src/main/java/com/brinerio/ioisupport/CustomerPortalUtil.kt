/*
 * Wraps SDK calls that look up a portal and record it in two places: the SDK's static portal, and
 * private preferences that outlive the process. Each recording step has a matching undo.
 * resetPortalDetailsInZohoCreator undoes applyZCPortalToStaticVariables, and
 * clearCustomerPortalStoredData undoes storeZCPortalDetailsInPref.
 */
package com.brinerio.ioisupport

import android.content.Context
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * The portal signed in to through a server URL: looked up through the SDK, kept in the SDK's
 * static state and in the CUSTOMERPORTAL preferences (which ZCAppConfiguration reads at start).
 */
object CustomerPortalUtil {

    /** The portal behind the URL, or null when the server answers none. Runs a network call. */
    fun fetchPortalDetails(mobilePortalUrl: String): ZCPortal? = ZOHOCreator.fetchPortalDetails(mobilePortalUrl)

    /**
     * Changes only the SDK's static portal; storeZCPortalDetailsInPref writes the preferences
     * separately.
     */
    fun applyZCPortalToStaticVariables(zcPortal: ZCPortal) {
        ZOHOCreator.setZCPortal(zcPortal)
    }

    /**
     * Passing null clears the portal the SDK holds.
     */
    fun resetPortalDetailsInZohoCreator() {
        ZOHOCreator.setZCPortal(null)
    }

    fun storeZCPortalDetailsInPref(context: Context, zcPortal: ZCPortal) {
        // Records whatever server domain the SDK holds at the moment of the call, not a value from
        // the portal. apply() updates the in-memory preferences at once and writes to disk in the
        // background.
        context.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).edit()
            .putLong("PORTALID", zcPortal.getPortalID())
            .putString("PORTALSUBDOMAIN", zcPortal.getPortalDomainWithoutPrefix())
            .putString("PORTALURL", zcPortal.getMobilePortalURL())
            .putBoolean("PORTALHASSAMLAUTH", zcPortal.getHasSAMLAuth())
            .putString("PORTALSHAREDBY", zcPortal.getAppOwner())
            .putString("PORTALAPPLINKNAME", zcPortal.getAppLinkName())
            .putString("MOBILEAPPID", zcPortal.getMobilePortalURL())
            .putString("CREATOR_SERVER_DOMAIN", ZOHOCreator.getCreatorServerDomain())
            .apply()
    }

    fun clearCustomerPortalStoredData(context: Context) {
        // clear() drops every key in CUSTOMERPORTAL, including CREATOR_SERVER_DOMAIN, not only the
        // portal's own fields.
        context.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).edit().clear().apply()
    }

    /** The portal serves one application: it becomes the current one. */
    fun setCurrentApplicationFromPortalInfo(zcPortal: ZCPortal) {
        // The portal's owner, display name and link name become the application's identity.
        ZOHOCreator.setCurrentApplication(zcPortal.getAppOwner(), zcPortal.getAppDisplayName(), zcPortal.getAppLinkName())
    }
}
