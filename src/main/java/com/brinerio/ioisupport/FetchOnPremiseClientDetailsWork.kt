/*
 * Fetches the client details for a server URL off the main thread and turns them into
 * configuration: the creator and accounts domains, entries in the "CreatorOnPremise" preferences,
 * and an initialised OAuth provider. Details with portal info set up the portal and provider 2,
 * while details without it store the client ID and secret and set up provider 1 with the accounts
 * URL. An "Is_Automation" flag in the "Login" preferences then switches to provider 3. Whichever
 * provider ends up active decides between the login screen and running the initial tasks at once.
 */
package com.brinerio.ioisupport

import android.content.Context
import android.net.Uri
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.utils.ZOHOCreator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches the on-premise client details for the server URL, stores them and sets up the OAuth provider.
suspend fun SplashScreenForOnPremise.fetchOnPremiseClientDetailsWork(serverURL: String) {
    try {
        showOrHideProceedBtnLoader(true)
        val onPremiseClientDetails = withContext(Dispatchers.IO) {
            ZOHOCreator.getOnPremiseClientDetails(serverURL)
        }
        // A missing key becomes an empty string, so the emptiness checks and substring calls below
        // never see null.
        var accountsURL: String? = onPremiseClientDetails.get("Accounts_URL") as String?
        if (accountsURL == null) {
            accountsURL = ""
        }
        var clientId: String? = onPremiseClientDetails.get("Client_ID") as String?
        if (clientId == null) {
            clientId = ""
        }
        var clientSecret: String? = onPremiseClientDetails.get("Client_Secret")as String?
        if (clientSecret == null) {
            clientSecret = ""
        }
        val portal: ZCPortal? = onPremiseClientDetails.get("Portal_Info") as ZCPortal?
        if (portal == null && (clientId.isEmpty() || clientSecret.isEmpty())) {
            editTextLayout.setError(getResources().getString(R.string.commonerror_erroroccured))
            return
        }
        // The URL is saved to the record database, and it is added to the in-memory list only
        // once.
        ZOHOCreator.getRecordDBHelper()?.addToAccessedServerURLs(serverURL)
        if (!previouslyAccessedUrlList.contains(serverURL)) {
            previouslyAccessedUrlList.add(serverURL)
        }
        val uri = Uri.parse(serverURL)
        val prefix = accountsURL.substring(0, accountsURL.indexOf("://") + 3)
        // The authority of the server URL becomes the creator domain; a URL without an authority
        // throws here and ends in the generic error below.
        ZOHOCreator.setDefaultCreatorDomain(uri.getAuthority()!!)
        ZOHOCreator.setDefaultAccountsDomain(accountsURL.substring(prefix.length))
        val prefs = getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE)
        val prefEdit = prefs.edit()
        if (prefix != "https://") {
            prefEdit.putString("Prefix", prefix)
        }
        prefEdit.putString("Accounts_URL", accountsURL)
        prefEdit.putString("Creator_URL", serverURL)
        if (portal != null) {
            prefEdit.putBoolean("Is_Portal", true)
            prefEdit.apply()
            CustomerPortalUtil.applyZCPortalToStaticVariables(portal)
            CustomerPortalUtil.storeZCPortalDetailsInPref(this@fetchOnPremiseClientDetailsWork, portal)
            CustomerPortalUtil.setCurrentApplicationFromPortalInfo(portal)
            val portalDomain: String? = portal.getPortalDomainWithoutPrefix()
            // A non-empty portal domain replaces the creator domain that was set from the server
            // URL.
            if (portalDomain != null && portalDomain.length > 0) {
                ZOHOCreator.setDefaultCreatorDomain(portalDomain)
            }
            // The cast on the next line expects provider 2 to be a ClientOAuthProviderHelper.
            CreatorOAuthUtil.setDefaultOAuthProvider(2)
            (CreatorOAuthUtil.getOAuthProvider() as ClientOAuthProviderHelper).setCurrentPortalId(ZOHOCreator.getPrefix() + "://" + portal.getMobilePortalURL(), portal.getPortalID())
            CreatorOAuthUtil.getOAuthProvider().init(this@fetchOnPremiseClientDetailsWork)
        } else {
            prefEdit.putString("Client_ID", clientId)
            prefEdit.putString("Client_Secret", clientSecret)
            prefEdit.putBoolean("Is_Portal", false)
            prefEdit.apply()
            CreatorOAuthUtil.setDefaultOAuthProvider(1)
            val oAuthInfo = CreatorOAuthInfo(
                accountsURL,
                clientId,
                clientSecret
            )
            CreatorOAuthUtil.getOAuthProvider().initWithBaseURL(this@fetchOnPremiseClientDetailsWork, oAuthInfo)
        }
        // The automation flag overrides the provider chosen above, after the preferences have
        // already been written.
        val automationSharedPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE)
        if (automationSharedPrefs.getBoolean("Is_Automation", false)) {
            CreatorOAuthUtil.setDefaultOAuthProvider(3)
            CreatorOAuthUtil.getOAuthProvider().init(this@fetchOnPremiseClientDetailsWork)
        }
        // With the automation provider, login is skipped: the user comes from stored user data and
        // the initial tasks run directly.
        if (CreatorOAuthUtil.getOAuthProvider() !is AutomationOAuthProvider) {
            showLoginScreen()
        } else {
            changeViewToLoaderScreen()
            CreatorOAuthUtil.getOAuthProvider().setZohoUserFromUserData(applicationContext)
            doInitialTasks(false)
        }
    } catch (e: Exception) {
        // A cancelled fetch (the screen is gone) ends here.
        if (e is CancellationException) throw e
        if (e is ZCException) {
            // Types 5 and 502 show the exception's own message, and type 15 goes to consent and
            // retries the URL; any other type gets the invalid-domain message.
            when (e.getType()) {
                5 -> editTextLayout.setError(e.message)
                15 -> showConsentAndRetry(serverURL)
                502 -> editTextLayout.setError(e.message)
                else -> editTextLayout.setError(
                    getResources().getString(R.string.splash_onpremise_error_message_invalid_domain)
                )
            }
        } else {
            editTextLayout.setError(getResources().getString(R.string.commonerror_erroroccured))
        }
        // Runs for every caught exception but a cancellation.
        showOrHideProceedBtnLoader(false)
    }
}
