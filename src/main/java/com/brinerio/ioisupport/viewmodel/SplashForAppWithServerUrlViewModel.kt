/*
 * Runs the post-login steps for a splash screen and records their outcome in fields the screen can
 * read afterwards. The portal ID decides whether the login is app-specific. In that case portal
 * details are fetched and stored before anything else. The user object is then loaded and the
 * common post-login work runs. Finally the portal application's section list is fetched and made
 * current.
 */
package com.brinerio.ioisupport.viewmodel

import android.app.Application
import android.util.Log

import com.brinerio.ioisupport.AppInviteUtil
import com.brinerio.ioisupport.ApplicationDashboardUtil
import com.brinerio.ioisupport.CustomerPortalUtil
import com.brinerio.ioisupport.MobileUtil
import com.brinerio.ioisupport.SplashScreenForCustomerPortal
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.viewmodel.BaseViewModel

class SplashForAppWithServerUrlViewModel(application: Application) : BaseViewModel(application) {




    var zohoUser: ZOHOUser? = null
        private set

    /**
     * Set when the section fetch fails with type 2, or with type 1 outside a customer-portal
     * login.
     */
    var isNetworkErrorOccurredInSectionListFetch = false
        private set

    /**
     * Holds the message of a type 5 exception from the section fetch.
     */
    var errorMessageForIndividualApp: String? = null
        private set


    suspend fun doWorkAfterLogin(loginForCustomerPortal : Boolean) {
        // A portal ID of 0 marks a login that is not app-specific, and the portal steps below are
        // skipped.
        val isAppSpecificLogin: Boolean = ZOHOCreator.getPortalID() != 0L

        MobileUtil.checkAndNotifyMultiWindowModePref(
            getApplication(),
            false
        )
        if (isAppSpecificLogin) {
            // Putting the value inside ZOHOCreator class so that it will helpful to find whether ZOHOCreator.getZCPortal() is null or not
            SplashScreenForCustomerPortal.fetchPortalDetailsFromNetworkIfRequired(getApplication(), loginForCustomerPortal)
            // Depends on the fetch above, because it reads ZOHOCreator.zcPortal with a non-null
            // assertion.
            CustomerPortalUtil.storeZCPortalDetailsInPref(
                getApplication(),
                ZOHOCreator.zcPortal!!
            )
        }
        // A failure here is only logged and leaves zohoUser null, so the remaining steps still
        // run.
        try {
            zohoUser = MobileUtil.getZohoUserObjectFromNetworkIfRequired(
                getApplication(),
                ZOHOCreator.getOAuthImplementationEnabled()
            )
        } catch (e: Exception) {
            Log.e("Splash - URL - Model", e.message ?: "")
        }

        MobileUtil.doInitialWorkAfterLogin(getApplication())

        if (isAppSpecificLogin) {

            val customerPortalApplication = ZOHOCreator.getCurrentApplication()!!

            var sectionList: MutableList<ZCSection>? = null


            try {
                sectionList = ApplicationDashboardUtil.getSectionListForUser(
                    getApplication(),
                    customerPortalApplication,
                    ZCBaseUtil.isNetworkAvailable(getApplication())
                )

            } catch (e: ZCException) {
                // Type 1 counts as a network error only outside a customer-portal login; for a
                // portal login it falls through to the rethrow.
                if(e.type == 1 && !loginForCustomerPortal) {
                    isNetworkErrorOccurredInSectionListFetch = true
                } else if (e.type == 2) {
                    isNetworkErrorOccurredInSectionListFetch = true

                } else if(e.type == 5) {
                    errorMessageForIndividualApp = e.message ?: ""
                } else {
                    // Any other exception type leaves this method before the section list is set.
                    throw e
                }
            }

            // After a handled error the list is empty, so the current section list is never left
            // at a previous value.
            if (sectionList == null) {
                sectionList = ArrayList()
            }

            ZOHOCreator.setCurrentSectionList(sectionList)

            AppInviteUtil.applyReferralCodeIfExists(getApplication())
        }
    }

}
