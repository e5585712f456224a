// Stand-in for the SDK's entry point: the current app/component/user state, settings kept in preferences, and calls answered by the in-process StandInServer.
package com.zoho.creator.framework.utils

import android.content.Context
import android.net.Uri
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.interfaces.BuildConfiguration
import com.zoho.creator.framework.interfaces.TaskStatusCallback
import com.zoho.creator.framework.interfaces.ZCRecordsDBHelper
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCNotification
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.report.ZCApprovalTask
import com.zoho.creator.framework.model.components.report.ZCRecordApprovalElement
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.ui.base.ZCBaseUtil
import org.json.JSONArray
import org.json.JSONObject
import java.util.Enumeration
import java.util.Locale
import java.util.ResourceBundle
import java.util.Vector

object ZOHOCreator {

    /** What the app hands the SDK: its build settings. */
    interface MobileInterface {
        fun getBuildConfiguration(): BuildConfiguration
        fun getOAuthToken(): String?
        fun transformURL(url: String): String
        fun handleUnConfirmedUser(): String?
    }

    private const val PREFS = "ZCFrameworkPreferences"
    private const val BOOKINGS_SERVICE = "ZohoBookings"

    private var mobileInterface: MobileInterface? = null
    private var recordsDBHelper: ZCRecordsDBHelper? = null
    private var currentApp: ZCApplication? = null
    private var currentComp: ZCComponent? = null
    private var currentSections: List<ZCSection>? = null
    private var deviceLocale: Locale = Locale.getDefault()
    private var appMemoryNotCleared = false
    private var portal: ZCPortal? = null
    private val selectedLanguages = HashMap<String, String>()

    internal val context: Context get() = ZCBaseUtil.getApplicationContext()

    /** The SDK's state belongs to one application (one process): a new one starts without it. */
    fun clearApplicationState() {
        mobileInterface = null
        recordsDBHelper = null
        currentApp = null
        currentComp = null
        currentSections = null
        portal = null
        selectedLanguages.clear()
        oAuthHelper = null
        CustomSocketFactory.consentedHosts.clear()
    }
    private val prefs get() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getRecordDBHelper(): ZCRecordsDBHelper? = recordsDBHelper
    fun setRecordsDBHelper(helper: ZCRecordsDBHelper?) {
        recordsDBHelper = helper
    }

    fun getCurrentApplication(): ZCApplication? = currentApp
    fun setCurrentApplication(application: ZCApplication?) {
        currentApp = application
    }

    fun setCurrentApplication(appOwner: String, appDisplayName: String, appLinkName: String) {
        currentApp = ZCApplication(appOwner, appDisplayName, appLinkName, false, null)
    }

    val currentComponent: ZCComponent? get() = currentComp
    fun setCurrentComponent(component: ZCComponent?) {
        currentComp = component
    }

    fun getCurrentSectionList(): List<ZCSection>? = currentSections
    fun setCurrentSectionList(sections: List<ZCSection>?) {
        currentSections = sections
    }

    /** The signed-in user as last stored; null when nobody is signed in. */
    val currentUser: ZOHOUser? get() = ZOHOUser.getZOHOUser()

    fun getOAuthImplementationEnabled(): Boolean = prefs.getBoolean("OAUTH_ENABLED", true)
    fun setOAuthImplementationEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("OAUTH_ENABLED", enabled).apply()
    }

    @get:JvmName("getZCPortal")
    val zcPortal: ZCPortal? get() = portal
    fun getPortalID(): Long = portal?.getPortalID() ?: 0L

    fun getPortalUrl(): String? = portal?.getMobilePortalURL()

    /** The last call made to the server, for error reports. */
    val lastAccessedZCAPI: ZCAPI? get() = StandInServer.lastApi

    val isCodeSignedApp: Boolean get() = mobileInterface?.getBuildConfiguration()?.isCodeSignedApp ?: false
    val serviceName: String get() = mobileInterface?.getBuildConfiguration()?.userAgentPrefix ?: ""
    val isBookingsService: Boolean get() = serviceName == BOOKINGS_SERVICE

    /** The server address of a call, as the app's sign-in provider rewrites it. */
    internal fun transformURL(url: String): String = mobileInterface?.transformURL(url) ?: url

    fun setMobileInterface(mobileInterface: MobileInterface) {
        this.mobileInterface = mobileInterface
    }

    fun setIsAppMemoryNotCleared(notCleared: Boolean) {
        appMemoryNotCleared = notCleared
    }

    fun getDeviceLocale(): Locale = deviceLocale
    fun setDeviceLocale(locale: Locale) {
        deviceLocale = locale
    }

    @JvmStatic
    fun getPrefix(): String = prefs.getString("PREFIX", "https")!!

    fun getCreatorServerDomain(): String = prefs.getString("CREATOR_DOMAIN", "creator.zoho.com")!!
    fun getAccountsServerDomain(): String = prefs.getString("ACCOUNTS_DOMAIN", "accounts.zoho.com")!!

    fun setDefaultCreatorDomain(domain: String) {
        prefs.edit().putString("CREATOR_DOMAIN", domain).apply()
    }

    fun setDefaultAccountsDomain(domain: String) {
        prefs.edit().putString("ACCOUNTS_DOMAIN", domain).apply()
    }

    /** Switches the server domains to the China data centre, or back to the default one. */
    fun toggleCreatorDomainForCNServer(isCNServer: Boolean) {
        setDefaultCreatorDomain(if (isCNServer) "creator.zoho.com.cn" else "creator.zoho.com")
        setDefaultAccountsDomain(if (isCNServer) "accounts.zoho.com.cn" else "accounts.zoho.com")
    }

    fun getAppDisplayName(): String = context.applicationInfo.loadLabel(context.packageManager).toString()

    /** The app's string resources looked up by name. */
    fun getResourceString(): ResourceBundle = object : ResourceBundle() {
        override fun handleGetObject(key: String): Any? {
            val id = context.resources.getIdentifier(key, "string", context.packageName)
            return if (id == 0) null else context.getString(id)
        }

        override fun getKeys(): Enumeration<String> = Vector<String>().elements()
    }

    fun setSelectedLanguageForApplication(appLinkName: String, appOwner: String, language: String) {
        selectedLanguages["$appOwner/$appLinkName"] = language
    }

    private var oAuthHelper: Any? = null

    /** The OAuth helper the app registered. */
    fun getZCOAuthHelper(): Any? = oAuthHelper
    fun setZCOAuthHelper(helper: Any?) {
        oAuthHelper = helper
    }

    fun getInsIdFromPref(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("INS_ID", null)

    fun storeInsIdInPref(context: Context, insId: String?) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("INS_ID", insId).apply()
    }

    fun isPushNotificationRegistered(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("PUSH_REGISTERED", false)

    fun storePushNotificationRegistered(context: Context, registered: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("PUSH_REGISTERED", registered).apply()
    }

    fun storePushNotificationDeviceId(context: Context, deviceId: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("PUSH_DEVICE_ID", deviceId).apply()
    }

    /** Registers the device token with the server; the callback hears the outcome. */
    fun registerPushNotification(context: Context, deviceId: String, callback: TaskStatusCallback?) {
        try {
            val insId = StandInServer.registerDevice(deviceId)
            storeInsIdInPref(context, insId)
            storePushNotificationDeviceId(context, deviceId)
            storePushNotificationRegistered(context, true)
            callback?.onSuccess()
        } catch (e: ZCException) {
            callback?.onFailure()
        }
    }

    /** The notification a push message's data describes, or null when it names no record. */
    fun parsePushNotification(data: Map<String, String>): ZCNotification? = StandInServer.parseNotification(data)

    @JvmStatic
    @Throws(ZCException::class)
    fun getRecordInfoFromRefId(rfid: String, appOwner: String?): ZCNotificationRecordInfo? =
        StandInServer.getRecordInfo(rfid, appOwner)

    /** [rfidWithAppOwner] is "rfid,appOwner". */
    @Throws(ZCException::class)
    fun getRecordInfoFromRfidAndAppOwner(rfidWithAppOwner: String): ZCNotificationRecordInfo {
        val parts = rfidWithAppOwner.split(",")
        return StandInServer.getRecordInfo(parts[0], parts.getOrElse(1) { "" })
            ?: throw ZCException(getResourceString().getString("an_error_has_occured"), 5, "No record for $rfidWithAppOwner")
    }

    /** The signed-in user; with [fromNetwork], or when the stored user lacks details, refreshed from the server. */
    @JvmStatic
    @Throws(ZCException::class)
    fun getZohoUser(fromNetwork: Boolean): ZOHOUser? {
        val stored = ZOHOUser.getZOHOUser() ?: return null
        if (!fromNetwork && stored.emailAddresses.isNotEmpty()) {
            return stored
        }
        // The request carries the signed-in provider's token, which the provider fetches when it has none.
        mobileInterface?.getOAuthToken()
        val user = StandInServer.fetchUser()
        ZOHOUser.setZOHOUser(user)
        return user
    }

    @Throws(ZCException::class)
    fun getApplicationList(loadFromCache: Boolean): MutableList<ZCApplication> = getApplicationList(null, loadFromCache)

    /** The applications of [workSpace] (the default workspace when null): from the kept app list when [loadFromCache] and it exists, else from the server (and kept). */
    @Throws(ZCException::class)
    fun getApplicationList(workSpace: ZCWorkSpace?, loadFromCache: Boolean): MutableList<ZCApplication> {
        val file = ZCFileUtil.getAppListCacheFile(workSpace?.getWorkSpaceId())
        val fromServer = !(loadFromCache && file.exists())
        val json = if (!fromServer) JSONArray(file.readText())
        else StandInServer.getApplicationsJson(workSpace?.getWorkSpaceId()).also { file.writeText(it.toString()) }
        val applications = (0 until json.length()).map { StandInServer.toApplication(json.getJSONObject(it)) }.toMutableList()
        if (fromServer) recordsDBHelper?.getUserDatabaseImpl()?.getZCAppTable()?.insertApplications(applications)
        return applications
    }

    /** The user's workspaces from the server, kept in the user database with the user's own workspace. */
    @Throws(ZCException::class)
    fun getWorkSpaceList(user: ZOHOUser, fromNetwork: Boolean): WorkSpaceInfo {
        val info = StandInServer.getWorkSpaceInfo()
        recordsDBHelper?.getUserDatabaseImpl()?.let { database ->
            database.getWorkSpaceTable().insertWorkSpaceInfo(info)
            database.getUserTable().setMyWorkSpaceId(info.getWorkSpaceList().firstOrNull { it.getName() == user.getLoginName() }?.getWorkSpaceId())
        }
        return info
    }

    @Throws(ZCException::class)
    fun setDefaultWorkSpaceForUser(workSpace: ZCWorkSpace): Boolean {
        val isSet = StandInServer.setDefaultWorkSpace(workSpace.getWorkSpaceId())
        if (isSet) recordsDBHelper?.getUserDatabaseImpl()?.getWorkSpaceTable()?.setDefaultWorkSpace(workSpace.getWorkSpaceId())
        return isSet
    }

    /** The app's sections: from the server (kept in the section list file), or from that file when [fromNetwork] is false or there is no network. */
    @JvmStatic
    @Throws(ZCException::class)
    fun getSelectedApplicationDetails(application: ZCApplication?, fromNetwork: Boolean): MutableList<ZCSection> {
        val sections = getSectionList(application!!, fromNetwork).toMutableList()
        currentSections = sections
        return sections
    }

    @Throws(ZCException::class)
    fun getSectionList(application: ZCApplication, fromNetwork: Boolean): List<ZCSection> {
        val owner = application.appOwner!!
        val linkName = application.appLinkName!!
        val file = ZCFileUtil.getSectionListMetaFile(owner, linkName)
        val fromFile = file.exists() && (!fromNetwork || !ZCBaseUtil.isNetworkAvailable(context))
        val json = if (fromFile) {
            JSONObject(file.readText())
        } else {
            StandInServer.getSectionsJson(owner, linkName).also { file.writeText(it.toString()) }
        }
        // The section list answer carries the application's current layout type.
        json.optInt("layout").takeIf { it != 0 }?.let { application.setSectionListLayoutType(it) }
        val sections = StandInServer.toSections(owner, linkName, json)
        // Fetched components are kept, for the apps dashboard's search by component name.
        if (!fromFile) recordsDBHelper?.insertComponentsIntoComponentsTable(application, sections)
        return sections
    }

    /** The bookings service's application: from the bookings details file when [fromCache] and it exists, else from the server (and kept in that file). */
    @Throws(ZCException::class)
    fun getAppDetailsForBookingsService(fromCache: Boolean): ZCApplication {
        val file = ZCFileUtil.getBookingsAppDetailsFile()
        val json = if (fromCache && file.exists()) JSONObject(file.readText())
        else StandInServer.getBookingsApplicationJson().also { file.writeText(it.toString()) }
        return StandInServer.toApplication(json)
    }

    @Throws(ZCException::class)
    fun getGalleryApplications(): List<ZCGalleryApplication> = StandInServer.getGalleryApplications()

    /** The user's favourite applications. */
    @Throws(ZCException::class)
    fun getFavouriteApplications(): List<ZCApplication> = StandInServer.getFavouriteApplications()

    /** Installs gallery app [appLinkName] for [loginName]: "TASK_ID" on success, "ERROR" otherwise. */
    @Throws(ZCException::class)
    fun installGalleryApp(loginName: String, appLinkName: String): Map<String, String?> =
        StandInServer.installGalleryApp(loginName, appLinkName)

    /** The installed app of task [taskId]: "APP_LINK_NAME" when done, "ERROR" when the task is unknown. */
    @Throws(ZCException::class)
    fun getGalleryAppInstalledAppLinkName(owner: String, taskId: String): Map<String, String?> =
        StandInServer.getInstalledAppOfTask(owner, taskId)

    @JvmStatic
    @Throws(ZCException::class)
    fun enablePushNotificationForReport(components: List<ZCComponent>, appLinkName: String, appOwner: String, action: String): HashMap<String, Boolean> =
        StandInServer.setPushNotification(components, appLinkName, appOwner, action == "enable")

    /** Sets each component's notification flag from [statusMap]; false when a component is not in [sections]. */
    fun rewriteSectionListFileAfterNotification(appOwner: String, appLinkName: String, statusMap: HashMap<String, Boolean>, sections: List<ZCSection>?, enable: Boolean): Boolean {
        if (sections == null) return false
        var allFound = true
        for ((linkName, status) in statusMap) {
            val component = sections.flatMap { it.getComponentsWithSameInstance() }.firstOrNull {
                it.getAppOwner() == appOwner && it.getAppLinkName() == appLinkName && it.getComponentLinkName() == linkName
            }
            if (component == null) allFound = false else component.setNotificationEnabled(status && enable)
        }
        return allFound
    }

    /** The application's records waiting for approval ([pending]) or already approved or rejected. */
    @Throws(ZCException::class)
    fun getApprovalTasks(appOwner: String, appLinkName: String, pending: Boolean): List<ZCApprovalTask> =
        StandInServer.getApprovalTasks(appOwner, appLinkName, pending)

    @Throws(ZCException::class)
    fun getApprovalDetails(appOwner: String, appLinkName: String, formLinkName: String, recordId: String, approvalId: String): ZCRecordApprovalElement =
        StandInServer.getApproval(appOwner, appLinkName, formLinkName, recordId, approvalId)

    @Throws(ZCException::class)
    fun approvalActionOnRecord(appOwner: String, appLinkName: String, formLinkName: String, recordId: String, actionState: String, comment: String): ZCActionResult =
        StandInServer.actOnApproval(appOwner, appLinkName, formLinkName, recordId, actionState, comment)

    /** Adds the record (field link name to value) through the form [component]; returns the new record's ID. */
    @Throws(ZCException::class)
    fun addRecord(component: ZCComponent, record: JSONObject): String =
        StandInServer.addRecord(component.getAppOwner(), component.getAppLinkName(), component.getComponentLinkName(), record)

    /** "Accounts_URL", "Client_ID", "Client_Secret" and "Portal_Info" (a ZCPortal) of the on-premise server at [serverURL]. */
    @Throws(ZCException::class)
    fun getOnPremiseClientDetails(serverURL: String): HashMap<String, Any?> = StandInServer.getOnPremiseClientDetails(serverURL)

    /** The portal login address with the portal's id added. */
    fun getCustomizedOAuthPortalLoginUrl(url: String): String =
        portal?.let { Uri.parse(url).buildUpon().appendQueryParameter("portal_id", it.getPortalID().toString()).build().toString() } ?: url

    /** A JSON answer with "oauthtoken" and its time stamps for the automation user. */
    @Throws(ZCException::class)
    fun getAuthtokenForAutomation(tokenUrl: String?, userName: String?, password: String?): String =
        StandInServer.getAutomationToken(tokenUrl, userName)

    /** Sends feedback (with the log files named by [logUris]) to the server. */
    fun reportError(context: Context, message: String, includeLogs: Boolean, logUris: List<Uri>, callback: TaskStatusCallback) {
        Thread {
            try {
                StandInServer.sendFeedback(message, if (includeLogs) logUris.map { it.toString() } else emptyList())
                callback.onSuccess()
            } catch (e: ZCException) {
                callback.onFailure()
            }
        }.start()
    }

    @Throws(ZCException::class)
    fun enableEditAccessToTheApplication(appOwner: String, appLinkName: String) {
        StandInServer.grantEditAccess(appOwner, appLinkName)
    }

    /** Signs out: the stored user, current state and (with [clearData]) the framework settings go. */
    fun logout(clearData: Boolean) {
        val user = ZOHOUser.getZOHOUser()
        ZCBaseUtil.getApplicationUIHelper()?.getModuleSignOutHelper()?.let { helper ->
            helper.handleAppSignOut(context, user)
            helper.afterAllModulesCleared(context)
        }
        ZOHOUser.setUserCredentialNull()
        currentApp = null
        currentComp = null
        currentSections = null
        if (clearData) prefs.edit().clear().apply()
    }

    /** Analytics are not collected by this build; events go to the log. */
    @JvmOverloads
    fun addJAnalyticsEvent(eventCode: Int, params: Map<String, String>? = null) {
        android.util.Log.i("ZOHOCreator", "event $eventCode ${params ?: ""}")
    }

    fun addJAnalyticsNonFatalException(tag: String, throwable: Throwable, extra: JSONObject?) {
        android.util.Log.w("ZOHOCreator", "$tag ${extra ?: ""}", throwable)
    }

    fun addJAnalyticsNonFatelException(tag: String, throwable: Throwable) {
        addJAnalyticsNonFatalException(tag, throwable, null)
    }

    @Throws(ZCException::class)
    fun fetchPortalDetails(url: String): ZCPortal? = StandInServer.fetchPortal(url)

    fun setZCPortal(portal: ZCPortal?) {
        this.portal = portal
    }
}
