/*
 * Keeps only a companion helper that loads the customer-portal details into ZOHOCreator's static
 * state. It reads the mobile app id saved in the CUSTOMERPORTAL preferences.
 */
package com.brinerio.ioisupport

import android.content.Context
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * The launch screen of a customer-portal build. This build starts SplashScreenForOnPremise instead;
 * only the portal refresh below is used.
 */
abstract class SplashScreenForCustomerPortal : ZCBaseActivity() {

    companion object {
        /**
         * Loads the stored portal into ZOHOCreator: from the server when forced or when ZOHOCreator
         * holds none, while the network is up. Runs a network call.
         */
        fun fetchPortalDetailsFromNetworkIfRequired(context: Context, isForceFetch: Boolean) {
            // && binds tighter than ||, so a missing network returns early even on a forced fetch.
            // Without a force, an already set ZOHOCreator.zcPortal also returns early.
            if (!isForceFetch && ZOHOCreator.zcPortal != null || !ZCBaseUtil.isNetworkAvailable(context)) {
                return
            }
            // A missing or empty MOBILEAPPID means no portal was set up, so nothing is fetched.
            val mobileAppId = context.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).getString("MOBILEAPPID", null)
            if (mobileAppId.isNullOrEmpty()) {
                return
            }
            // The request uses ZOHOCreator's prefix, then "://", then the id. A null result leaves
            // the static portal as it was.
            CustomerPortalUtil.fetchPortalDetails(ZOHOCreator.getPrefix() + "://" + mobileAppId)?.let {
                CustomerPortalUtil.applyZCPortalToStaticVariables(it)
            }
        }
    }
}
