/*
 * Two steps share one private preferences file: checkReferralCodeFromPlaystore stores a code and
 * marks the store check as done, and applyReferralCodeIfExists later sends the stored code as an
 * analytics event and deletes it.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.content.Context
import android.net.Uri

import appstore.AppStoreReferralSource
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * App invitations: a referral code that the app store recorded at install is kept once, and
 * applied after the user signs in.
 */
object AppInviteUtil {
    private const val PREF = "CreatorAppPref"
    private const val REFERRAL_CODE = "APP_INVITATION_REFERRAL_CODE"

    /**
     * Reads the store's install referrer ("referral_code=..." query form) once per install.
     */
    @JvmStatic
    fun checkReferralCodeFromPlaystore(activity: Activity) {
        val editor = activity.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
        val referrer = AppStoreReferralSource.getInstallReferrer(activity)
        // Prefixing "?" lets the referrer parse as a query, so "referral_code=abc&x=1" yields
        // "abc"; a null referrer or a missing key gives null.
        val code = referrer?.let { Uri.parse("?$it").getQueryParameter("referral_code") }
        if (!code.isNullOrEmpty()) {
            editor.putString(REFERRAL_CODE, code)
        }
        // The checked flag is written whether or not a code was found, in the same edit as the
        // code.
        editor.putBoolean("IS_APP_INVITATION_CHECKED_FROM_PLAYSTORE", true).apply()
    }

    /**
     * Reports a kept referral code for the signed-in user and forgets it.
     */
    @JvmStatic
    fun applyReferralCodeIfExists(context: Context) {
        val preferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        val code = preferences.getString(REFERRAL_CODE, null) ?: return
        ZOHOCreator.addJAnalyticsEvent(8012, hashMapOf("ReferralCode" to code))
        // Removing the code after the event means each stored code is reported at most once.
        preferences.edit().remove(REFERRAL_CODE).apply()
    }
}
