/*
 * Validates a portal URL entered on the on-premise splash screen by fetching its details on the IO
 * dispatcher while the proceed button shows a loader. When the fetch fails or the portal is
 * rejected, the error appears on editTextLayout. On success the URL is recorded, and the portal is
 * applied to static settings, preferences and the current application before any OAuth provider is
 * set up. UI updates after withContext run in the caller's context, so the caller should start
 * this from a main-thread coroutine.
 */
package com.brinerio.ioisupport

import android.content.Context
import android.content.SharedPreferences
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * There are three possible endings: the loader screen with initial tasks, the login screen, or an
 * error left on the input field.
 */
suspend fun SplashScreenForOnPremise.fetchPortalDetailsInBackground(mobilePortalURL : String){
    try {
        showOrHideProceedBtnLoader(true)
        val result = withContext(Dispatchers.IO)
        {
           fetchPortalDetailsWork(mobilePortalURL)
       }

        // A null result or a statusInt of 2 counts as an invalid portal. The stored login data and
        // the AUTHGEN entry are then wiped, and the return skips everything below.
        if(result == null || result.statusInt ==2){
            editTextLayout.error = resources.getString(R.string.customerportal_errormessage_invalidportal)
            showOrHideProceedBtnLoader(false)

            //Delete existing user data if invalid portal url is entered
            getSharedPreferences("Login", Context.MODE_PRIVATE).edit().clear().apply()
            getSharedPreferences("CUSTOMERPORTAL",Context.MODE_PRIVATE).edit().remove("AUTHGEN").apply()
            return
        }

        // The ?. skips the database step when the helper is null. The list check keeps the
        // in-memory URL list free of duplicates.
        ZOHOCreator.getRecordDBHelper()?.addToAccessedServerURLs(mobilePortalURL)

        if (!previouslyAccessedUrlList.contains(mobilePortalURL)) {
            previouslyAccessedUrlList.add(mobilePortalURL)
        }

        CustomerPortalUtil.applyZCPortalToStaticVariables(result)

        CustomerPortalUtil.storeZCPortalDetailsInPref(this, result)
        CustomerPortalUtil.setCurrentApplicationFromPortalInfo(result)

        // A null or empty domain leaves the default creator domain unchanged.
        val creatorDomain = result.portalDomainWithoutPrefix
        if (creatorDomain != null && creatorDomain.isNotEmpty()) {
            ZOHOCreator.setDefaultCreatorDomain(creatorDomain)
        }

        val loginPreferences: SharedPreferences = getSharedPreferences("Login",Context.MODE_PRIVATE)

        // The flag defaults to false when absent. Login preferences are read only after the
        // invalid-portal branch, which is the one that clears them.
        if(loginPreferences.getBoolean("Is_Automation",false)){
            // 3 selects the automation OAuth provider
            CreatorOAuthUtil.setDefaultOAuthProvider(3)
            CreatorOAuthUtil.getOAuthProvider().init(this)
        }

        // This branches on whichever provider is current after the automation switch above. The
        // automation provider skips the login screen entirely.
        if (CreatorOAuthUtil.getOAuthProvider() is AutomationOAuthProvider) {
            changeViewToLoaderScreen()
            CreatorOAuthUtil.getOAuthProvider().setZohoUserFromUserData(applicationContext)
            doInitialTasks(true)
        } else {
            if (CreatorOAuthUtil.getOAuthProvider() is ClientOAuthProviderHelper) {
                val clientOAuthProviderHelper = CreatorOAuthUtil.getOAuthProvider() as ClientOAuthProviderHelper
                clientOAuthProviderHelper.setCurrentPortalId(
                    ZOHOCreator.getPrefix() + "://" + ZOHOCreator.getPortalUrl(),
                    ZOHOCreator.getPortalID()
                )
            }
            CreatorOAuthUtil.getOAuthProvider().init(this)
            showLoginScreen()
        }
    }catch (e: Exception) {
        // A cancelled load (the screen is gone) ends here; any other failure hides the loader and
        // shows an error.
        if (e is CancellationException) throw e
        showOrHideProceedBtnLoader(false)

        if(e is ZCException){
            // These error types carry a message that is shown as is
            when (e.type) {
                5 -> {
                    editTextLayout.error = e.message
                }
                502 -> {
                    editTextLayout.error = e.message
                }
                else -> {
                    editTextLayout.error = resources.getString(R.string.customerportal_errormessage_invalidportal)
                }
            }
        } else {
            // Non-ZCException failures get the common error text, not the invalid-portal one.
            editTextLayout.error = resources.getString(R.string.commonerror_erroroccured)
        }
    }
}
