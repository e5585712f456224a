/*
 * Runs the splash-screen startup. It may first enhance the bookings OAuth scope, then launches
 * work that loads the user, picks the current application, loads its sections and records handled
 * failures in fields the screen reads later. Results go out through screenResource, the
 * oAuthErrorCode LiveData and one zohoUser event per run. OAuth callbacks call
 * executeDoInBackCodeAndLaunchNextScreen again on success. A failed auth-token migration runs
 * LogoutTask, which marks an invalid-ticket logout in "LoginPreferences";
 * checkAndCleanInvalidTicketReLogin reads and clears that mark on a later login.
 */
package com.brinerio.ioisupport.viewmodel

import android.app.Application
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.github.orangegangsters.lollipin.lib.managers.LockManager
import com.brinerio.ioisupport.AutomationOAuthProvider
import com.brinerio.ioisupport.CreatorJAnalyticsUtil
import com.brinerio.ioisupport.CreatorOAuthProvider.OAuthErrorCode
import com.brinerio.ioisupport.CreatorOAuthProvider.OAuthLogoutListener
import com.brinerio.ioisupport.CreatorOAuthProvider.OAuthTokenCallback
import com.brinerio.ioisupport.CreatorOAuthUtil
import com.brinerio.ioisupport.MobileUtil
import com.brinerio.ioisupport.MobileUtilNew
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZCAPI
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ViewModelEvent
import com.zoho.creator.ui.base.ZCAsyncTask
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File

class SplashViewModel(private val applicationInstance: Application) : BaseViewModel(applicationInstance) {
    /**
     * Set during bookings startup; when true, the bookings sections are loaded with isInBackground
     * true, so getSelectedApplicationDetails receives false.
     */
    var isBookingsAppLoadedFromCache = false
        private set
    /**
     * Set to true only in the work-app flow when getApplicationList returns no applications; it is
     * reset to false at the start of that flow.
     */
    var isNoCreatorWorkAppInstalled = false
    /**
     * Defaults to true, so non-work apps count as the single-app flow; it becomes false only when
     * more than one work application is returned.
     */
    var isSingleCreatorWorkAppFlow: Boolean = true
        private set

    /**
     * Posted when scope enhancement or sign-in token fetch fails, and with AUTHTOKEN_INVALIDATED
     * after a failed-migration logout completes.
     */
    val oAuthErrorCode = MutableLiveData<OAuthErrorCode>()

    /**
     * Filled only when an individual mobile app hits a ZCException of type 5 during startup.
     */
    var errorMessageForIndividualApp: String? = null
        private set

    var isBookingsAccountErrorOccurred = false
        private set

    /**
     * Cleared at the start of each run, then holds a type 2 or type 11 exception that was caught
     * instead of rethrown.
     */
    var exceptionToHandle: ZCException? = null
        private set

    /**
     * Posted once at the end of every run, even when the user is null; the event wrapper lets
     * observers handle it once.
     */
    val zohoUser = MutableLiveData<ViewModelEvent<ZOHOUser?>>()

    /**
     * Bound to the main dispatcher and cancelled in onCleared, which also stops any startup run
     * still in flight.
     */
    private val mainThreadCoroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Scope enhancement runs only for the bookings service when the stored bookings-scope flag is
     * false and the provider reports a signed-in user. The offline sync start runs in both
     * branches right after the work is started, not after it finishes.
     */
    fun doInitialProcess(asyncProperties: AsyncProperties) {
        val loginPreferences =
            applicationInstance.getSharedPreferences("Login", Context.MODE_PRIVATE)
        var isUserLoggedInInBookingsScope = loginPreferences.getBoolean(
            "IS_USER_LOGGED_IN_BOOKINGS_SCOPE", false
        )
        if (MobileUtil.isBookingsService() && !isUserLoggedInInBookingsScope && CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(
                applicationInstance
            )
        ) {
            asyncProperties.setShowAlertDialogForErrorOccurredCase(true)
            enhanceToken(asyncProperties)
        } else {
            executeDoInBackCodeAndLaunchNextScreen(asyncProperties)
        }
        MobileUtil.initializeAndStartOfflineSyncingServiceIfRequired(applicationInstance)
    }

    /**
     * Shows loading while the token is enhanced. SCOPE_ALREADY_ENHANCED is handled as success by
     * calling onTokenFetchComplete(null). Any other error posts success to end the loading state,
     * then posts the code, and startup work is not run.
     */
    private fun enhanceToken(asyncProperties: AsyncProperties) {
        val oAuthTokenCallback: OAuthTokenCallback = object : OAuthTokenCallback {
            override fun onTokenFetchInitiated() {
                screenResource.postValue(Resource.loading(asyncProperties))
            }

            override fun onTokenFetchComplete(authSuccessData: Bundle?) {
                screenResource.postValue(Resource.success("", asyncProperties))
                executeDoInBackCodeAndLaunchNextScreen(asyncProperties)
            }

            override fun onTokenFetchFailed(errorCode: OAuthErrorCode) {
                if (errorCode == OAuthErrorCode.SCOPE_ALREADY_ENHANCED) {
                    onTokenFetchComplete(null)
                } else {
                    screenResource.postValue(Resource.success("", asyncProperties))
                    oAuthErrorCode.postValue(errorCode)
                }
            }
        }
        CreatorOAuthUtil.getOAuthProvider().enhanceToken(applicationInstance, oAuthTokenCallback)
    }

    /**
     * The lines after executeAsync read tempZohoUser and screenResource, so they depend on the
     * block having run by the time they execute.
     */
    fun executeDoInBackCodeAndLaunchNextScreen(asyncProperties: AsyncProperties) {
        mainThreadCoroutineScope.launch {
            // Reset so an exception kept from an earlier run is not reported again.
            exceptionToHandle = null
            var tempZohoUser: ZOHOUser? = null
            executeAsync(applicationInstance, asyncProperties) {
                try {
                    // Assigned before any section loading, so a user fetched here is still posted
                    // when a later step throws an exception that is caught below.
                    tempZohoUser = getZohoUserIfRequired()
                    if (MobileUtil.isBookingsService()) {
                        ZOHOCreator.setCurrentApplication(ZOHOCreator.getAppDetailsForBookingsService(true))
                        isBookingsAppLoadedFromCache =
                            MobileUtil.isBookingsAppSectionsCached(ZOHOCreator.getCurrentApplication())
                        getSectionList(ZOHOCreator.getCurrentApplication()!!, isBookingsAppLoadedFromCache)
                    } else if (ZCBaseUtil.isIndividualMobileCreatorApp(applicationInstance)) {
                        getSectionList(
                            ZOHOCreator.getCurrentApplication()!!,
                            !ZCBaseUtil.isNetworkAvailable(applicationInstance)
                        )
                    }
                    // Runs after section loading on the bookings, individual-app and plain paths,
                    // and before the work-app list is read.
                    doInitialWorkAfterLogin()
                    if (MobileUtil.isWorkApp()) {
                        isNoCreatorWorkAppInstalled = false
                        val workCreatorApps: List<ZCApplication> =
                            ZOHOCreator.getApplicationList(false)
                        // Example: 3 apps gives the multi-app flow; 1 app becomes the current
                        // application and its sections load; 0 apps sets
                        // isNoCreatorWorkAppInstalled.
                        if (workCreatorApps.size > 1) {
                            isSingleCreatorWorkAppFlow = false
                        } else {
                            isSingleCreatorWorkAppFlow = true
                            if (workCreatorApps.size == 1) {
                                ZOHOCreator.setCurrentApplication(workCreatorApps[0])
                                getSectionList(workCreatorApps[0], false)
                            } else {
                                isNoCreatorWorkAppInstalled = true
                            }
                        }
                    }
                } catch (e: ZCException) {
                    if (MobileUtil.isBookingsService()) {
                        // For bookings, a placeholder application with empty identifiers becomes
                        // current, with its actual theme colour copied from the one just set,
                        // before the exception type is examined.
                        val zcApplication = ZCApplication("", "", "", true, null)
                        zcApplication.setThemeColor(10)
                        zcApplication.setActualThemeColor(zcApplication.getThemeColor())
                        ZOHOCreator.setCurrentApplication(zcApplication)
                    }
                    // Type 2 is kept, type 10 is swallowed, and type 11 is kept and flagged as a
                    // bookings account error. Type 5 in an individual app saves the message and
                    // empties the section list. Everything else is rethrown out of the block, for
                    // example type 5 outside an individual app.
                    when (e.type) {
                        2 -> exceptionToHandle = e
                        // Ignored without being rethrown
                        10 -> {
                        }
                        11 -> {
                            exceptionToHandle = e
                            isBookingsAccountErrorOccurred = true
                        }
                        else -> {
                            if (!ZCBaseUtil.isIndividualMobileCreatorApp(applicationInstance) || e.type != 5) {
                                throw e
                            }
                            errorMessageForIndividualApp = e.message
                            ZOHOCreator.setCurrentSectionList(ArrayList())
                        }
                    }
                }
            }
            val screenResourceValue = screenResource.value
            // The login notice is sent only when a resource exists and its status is not ERROR.
            if (screenResourceValue != null && screenResourceValue.status != ResourceStatus.ERROR) {
                MobileUtilNew.notifyChineseUserLoginInCreator(
                    applicationInstance,
                    tempZohoUser
                )
            }
            zohoUser.postValue(ViewModelEvent(tempZohoUser))
        }
    }

    /**
     * Returns the callback used for sign-in. On success, legacy auth-token data is removed first
     * if a token is still present, then the user is set from user data and startup work runs.
     */
    fun getOAuthTokenCallback(asyncProperties: AsyncProperties): OAuthTokenCallback {
        return object : OAuthTokenCallback {
            override fun onTokenFetchInitiated() {
                screenResource.postValue(Resource.loading(asyncProperties))
            }

            override fun onTokenFetchComplete(authSuccessData: Bundle?) {
                if (ZOHOUser.getAuthTokenForOAuth() != null) {
                    removeAuthTokenDuringMigration()
                }
                CreatorOAuthUtil.getOAuthProvider().setZohoUserFromUserData(applicationInstance)
                executeDoInBackCodeAndLaunchNextScreen(asyncProperties)
            }

            /**
             * Removes the legacy login keys from "Login" preferences, clears the stored
             * installation id and push registration flag, and nulls the user credential.
             */
            private fun removeAuthTokenDuringMigration() {
                val sharedPreferences =
                    applicationInstance.getSharedPreferences("Login", Context.MODE_PRIVATE)
                val edit = sharedPreferences.edit()
                edit.remove("zohoAuthToken")
                edit.remove("dclpfx")
                edit.remove("dclbd")
                edit.remove("ispfx")
                edit.remove("notificationReg")
                edit.remove("fcmRegistered")
                edit.apply()
                ZOHOCreator.storeInsIdInPref(applicationInstance, null)
                ZOHOCreator.storePushNotificationRegistered(applicationInstance, false)
                ZOHOUser.setUserCredentialNull()
            }

            override fun onTokenFetchFailed(errorCode: OAuthErrorCode) {
                // The migration-failure path runs only when a legacy auth token exists and the
                // error is neither USER_CANCELLED nor NETWORK_ERROR; every other failure takes the
                // else branch.
                if (OAuthErrorCode.USER_CANCELLED != errorCode && ZOHOUser.getAuthTokenForOAuth() != null && OAuthErrorCode.NETWORK_ERROR != errorCode) {
                    val tempUser = ZOHOUser.getZohoUserObjectForMigration()
                    var userEmailId: String? = null
                    if (tempUser != null && tempUser.getEmailAddresses().size > 0) {
                        userEmailId = tempUser.getEmailAddresses()[0] as String
                    }
                    // Yields text of the form "Auth to OAuth Migration Failed: <IAM code>,
                    // Accounts URL: <domain>", with ", Email id: <first address>" appended only
                    // when the migration user has an address.
                    val errorMessage = StringBuilder()
                        .append("Auth to OAuth Migration Failed").append(": ")
                        .append(errorCode.getIAMErrorCode()).append(", Accounts URL: ")
                        .append(ZOHOCreator.getAccountsServerDomain())
                        .append(if (userEmailId != null) ", Email id: $userEmailId" else "").toString()
                    CreatorJAnalyticsUtil.removeUserInstanceFromAnalytics(tempUser)
                    // When JAnalytics exists, usage stats are sent for any error code; otherwise
                    // only AUTHTOKEN_INVALIDATED is recorded as a non-fatal exception.
                    if (CreatorJAnalyticsUtil.isJAnalyticsExists()) {
                        CreatorJAnalyticsUtil.sendUsageStats(applicationInstance, true)
                    } else if (OAuthErrorCode.AUTHTOKEN_INVALIDATED == errorCode) {
                        CreatorJAnalyticsUtil.setNonFatalException(Exception(errorMessage))
                    }
                    // After the logout, the message is logged and AUTHTOKEN_INVALIDATED is posted
                    // whatever the original code was; this branch posts no screenResource update.
                    logoutAndRetainUser(
                        applicationInstance,
                        tempUser,
                        object : OAuthLogoutListener {
                            override fun onLogoutSuccess() {
                                handleLogoutSuccess()
                            }

                            private fun handleLogoutSuccess() {
                                ZCAPI.writeOAuthLogMessage("Migration", errorMessage)
                                oAuthErrorCode.postValue(OAuthErrorCode.AUTHTOKEN_INVALIDATED)
                            }
                        })
                } else {
                    // The error code is posted before success, which ends the loading state.
                    oAuthErrorCode.postValue(errorCode)
                    screenResource.postValue(Resource.success("", asyncProperties))
                }
            }
        }
    }

    /**
     * The serial executor runs this logout in order with other tasks queued on that executor,
     * never in parallel with them.
     */
    fun logoutAndRetainUser(context: Context, zohoUser: ZOHOUser?, logoutListener: OAuthLogoutListener) {
        LogoutTask(zohoUser, context, logoutListener).executeOnExecutor(ZCAsyncTask.ZC_SERIAL_ASYNC_EXECUTOR)
    }

    fun doInitialWorkAfterLogin() {
        MobileUtil.doInitialWorkAfterLogin(applicationInstance)
        checkAndCleanInvalidTicketReLogin()
    }

    /**
     * Acts only in the complete OAuth flow, when a logout left the invalid-ticket flag and
     * zohoUser already holds a value. Old user data is removed when the stored previous user name
     * is missing, empty or differs from the current first email. Both keys are then cleared, so
     * the check runs once per logout.
     */
    private fun checkAndCleanInvalidTicketReLogin() {
        if (MobileUtil.IS_COMPLETE_OAUTH_FLOW) {
            val sharedPreferences =
                applicationInstance.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE)
            if (zohoUser.value != null && sharedPreferences.getBoolean("IS_INVALID_TICKET_LOGOUT", false)) {
                // peekContent reads the user without marking the event as handled, so observers
                // still receive it.
                val tempZuser = zohoUser.value!!.peekContent() as ZOHOUser
                var currentUserName: String? = null
                if (tempZuser.getEmailAddresses().size > 0) {
                    currentUserName = tempZuser.getEmailAddresses()[0] as String
                }
                val previousLoginUserName = sharedPreferences.getString("PREVIOUS_LOGIN_USER_NAME", null)
                if (previousLoginUserName == null || previousLoginUserName.length == 0 || previousLoginUserName != currentUserName) {
                    MobileUtilNew.removeOldUserData(applicationInstance)
                }
                sharedPreferences.edit().apply {
                    remove("IS_INVALID_TICKET_LOGOUT")
                    remove("PREVIOUS_LOGIN_USER_NAME")
                }.apply()
            }
        }
    }

    /**
     * Credentials are cleared first when OAuth is disabled, and the automation provider loads the
     * user from stored data before the network lookup is made.
     */
    fun getZohoUserIfRequired(): ZOHOUser {
        if (!ZOHOCreator.getOAuthImplementationEnabled()) {
            ZOHOUser.setUserCredentialNull()
        }
        if (CreatorOAuthUtil.getOAuthProvider() is AutomationOAuthProvider) {
            CreatorOAuthUtil.getOAuthProvider().setZohoUserFromUserData(applicationInstance)
        }
        return MobileUtil.getZohoUserObjectFromNetworkIfRequired(
            applicationInstance, ZOHOCreator.getOAuthImplementationEnabled()
        )
    }

    /**
     * A saved language choice for the app is applied before the details are fetched.
     * isInBackground is passed inverted; for example, an offline individual app passes true, so
     * false reaches getSelectedApplicationDetails.
     */
    fun getSectionList(zcApplication: ZCApplication, isInBackground: Boolean): List<ZCSection> {
        val userSelectedLanguageFromSharedPreferences = MobileUtil.getUserSelectedLanguageFromSharedPreferences(
            applicationInstance, zcApplication
        )
        if (userSelectedLanguageFromSharedPreferences != null) {
            ZOHOCreator.setSelectedLanguageForApplication(
                zcApplication.getAppLinkName()!!,
                zcApplication.getAppOwner()!!,
                userSelectedLanguageFromSharedPreferences
            )
        }
        return ZOHOCreator.getSelectedApplicationDetails(zcApplication, !isInBackground)
    }

    private class LogoutTask(
        private val zohoUser: ZOHOUser?,
        private val context: Context,
        private val logoutListener: OAuthLogoutListener
    ) : AsyncTask<Any?, Any?, Any?>() {
        override fun doInBackground(vararg objects: Any?): Any? {
            try {
                // OAuth stays disabled while the logout steps run, and the finally block restores
                // it even when a step throws.
                ZOHOCreator.setOAuthImplementationEnabled(false)
                if (zohoUser != null) {
                    ZOHOUser.setZOHOUser(zohoUser)
                }
                val preferences = context.getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE)
                val editor = preferences.edit()
                // The flag and first email are saved before logging out so a later login can tell
                // whether the same user returned.
                editor.putBoolean("IS_INVALID_TICKET_LOGOUT", true)
                if (zohoUser != null && zohoUser.getEmailAddresses().size != 0) {
                    editor.putString("PREVIOUS_LOGIN_USER_NAME", zohoUser.getEmailAddresses()[0])
                }
                editor.apply()
                val lockManager = LockManager.getInstance()
                lockManager.getAppLock().setPasscode(null)
                MobileUtil.logOut()
                val sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE)
                ZOHOCreator.storeInsIdInPref(context, null)
                // isAuthTokenEnteredManually is read before the "Login" preferences are cleared
                // below. When it is set, the credential is nulled and the user is logged out
                // directly; otherwise the framework logout is used.
                if (sharedPreferences.getBoolean("isAuthTokenEnteredManually", false)) {
                    ZOHOUser.setUserCredentialNull()
                    zohoUser?.logout()
                } else {
                    ZOHOCreator.logout(true)
                }
                sharedPreferences.edit().clear().apply()
                CreatorJAnalyticsUtil.removeUserInstanceFromAnalytics(zohoUser)
                try {
                    // Files in the profile-picture folder are deleted; any exception here is
                    // logged and not rethrown, so the logout still completes.
                    val rootDirectory = File(
                        Environment.getExternalStorageDirectory(),
                        ZCBaseUtil.getUserProfilePicFileLocation(context)
                    )
                    if (rootDirectory.isDirectory && rootDirectory.listFiles() != null) {
                        for (child in rootDirectory.listFiles()) {
                            child.delete()
                        }
                    }
                } catch (e: Exception) {
                    e.message?.let {
                        Log.e("Splash Model", it)
                    }
                }
            } finally {
                ZOHOCreator.setOAuthImplementationEnabled(true)
            }
            return null
        }

        /**
         * Runs on the main thread and notifies the listener only when doInBackground returned
         * without throwing.
         */
        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            logoutListener.onLogoutSuccess()
        }
    }

    override fun onCleared() {
        super.onCleared()
        mainThreadCoroutineScope.cancel()
    }
}
