// Stand-in for the SDK's server: answers the SDK's calls from a JSON data file (system property standin.data, else the seed resource /standin/seed.json), kept as a copy in the app's files folder where changes are written back.
package com.zoho.creator.framework.utils

import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCNotification
import com.zoho.creator.framework.model.ZCPortal
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.ZCNotificationRecordInfo
import com.zoho.creator.framework.model.components.form.ZCActionResult
import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.report.ZCApprovalTask
import com.zoho.creator.framework.model.components.report.ZCRecordApprovalElement
import com.zoho.creator.framework.model.components.report.ZCRecordApprovalHistory
import com.zoho.creator.framework.model.components.report.ZCReport
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.ui.base.ZCBaseUtil
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

internal object StandInServer {

    private const val DATA_COPY = "standin/data.json"
    private const val NOT_FOUND = 5

    @Volatile
    var lastApi: ZCAPI? = null
        private set

    private var data: JSONObject? = null
    private var dataFileRead: File? = null

    private fun dataFile() = File(ZOHOCreator.context.filesDir, DATA_COPY)

    /** The data, copied into the files folder on first use. */
    private fun data(): JSONObject {
        val file = dataFile()
        if (file == dataFileRead) data?.let { return it }
        if (!file.exists()) {
            file.parentFile!!.mkdirs()
            val path = System.getProperty("standin.data")
            val text = if (!path.isNullOrEmpty()) File(path).readText()
            else StandInServer::class.java.getResourceAsStream("/standin/seed.json")!!.bufferedReader().use { it.readText() }
            file.writeText(text)
        }
        dataFileRead = file
        return JSONObject(file.readText()).also { data = it }
    }

    private fun save() {
        dataFile().writeText(data!!.toString(2))
    }

    /** One server call: recorded as the last API, refused without network, run on the data. */
    private fun <T> call(api: String, vararg args: Any?, block: (JSONObject) -> T): T {
        val zcApi = ZCAPI(ZOHOCreator.transformURL(api), *args)
        lastApi = zcApi
        if (!ZCBaseUtil.isNetworkAvailable(ZOHOCreator.context)) {
            throw ZCException("No network connection. Please try again later.", 2, "No network for $api").apply { setZcApi(zcApi) }
        }
        return synchronized(this) { block(data()) }
    }

    private fun notFound(what: String): Nothing = throw ZCException("$what was not found.", NOT_FOUND, what)

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    private fun JSONArray.strings(): List<String> = (0 until length()).map { getString(it) }

    private fun apps(data: JSONObject) = data.getJSONArray("applications").objects()

    private fun app(data: JSONObject, owner: String, linkName: String) =
        apps(data).firstOrNull { it.getString("owner") == owner && it.getString("linkName") == linkName }
            ?: notFound("Application $owner/$linkName")

    fun toApplication(json: JSONObject) = ZCApplication(
        json.getString("owner"), json.getString("name"), json.getString("linkName"), json.optBoolean("public"), null
    ).apply {
        // The server's application id: one per owner and link name, so a shared copy keeps its app's id.
        setApplicationID(json.optString("id", json.getString("owner") + "/" + json.getString("linkName")))
        setAppCategory(json.getInt("category"))
        setWorkspaceId(json.optString("workspace", null))
        setThemeColor(json.getInt("themeColor"))
        setThemeColorFromResponse(json.getInt("themeColor"))
        setActualThemeColor(json.getInt("themeColor"))
        setAppIconType(1)
        setAppIconText(json.getString("name").take(1))
        setOfflineSupported(json.getBoolean("offline"))
        setSectionListLayoutType(json.getInt("layout"))
        json.optJSONArray("languages")?.let { setLanguages(it.strings()) }
    }

    fun fetchUser(): ZOHOUser = call("getUser") { data ->
        val json = data.getJSONObject("user")
        ZOHOUser(json.getString("firstName"), json.getString("lastName"), json.getJSONArray("roles").strings(), json.getString("email"), json.getString("zuid")).apply {
            setLoginName(json.getString("loginName"))
            setUserHaveInstallGalleryAppPermission(json.getBoolean("canInstallGalleryApps"))
        }
    }

    /** Own apps (category 1) of the workspace (the default one when null); shared apps (2, 3) whatever the workspace. */
    fun getApplicationsJson(workSpaceId: String?): JSONArray = call("getApplications", workSpaceId) { data ->
        val space = workSpaceId ?: data.getString("defaultWorkspace")
        JSONArray(apps(data).filter { it.getInt("category") != 1 || it.optString("workspace") == space }.map { app ->
            JSONObject(app.toString()).apply { remove("sections") }
        })
    }

    fun getWorkSpaceInfo(): WorkSpaceInfo = call("getWorkSpaces") { data ->
        val spaces = data.getJSONArray("workspaces").objects().map { ZCWorkSpace(it.getString("id"), it.getString("name"), it.getBoolean("superAdmin")) }
        WorkSpaceInfo(spaces, spaces.firstOrNull { it.getWorkSpaceId() == data.getString("defaultWorkspace") })
    }

    fun setDefaultWorkSpace(workSpaceId: String): Boolean = call("setDefaultWorkSpace", workSpaceId) { data ->
        if (data.getJSONArray("workspaces").objects().none { it.getString("id") == workSpaceId }) return@call false
        data.put("defaultWorkspace", workSpaceId)
        save()
        true
    }

    /** The app's sections, its section list layout and its push-enabled components, as the section list file keeps them. */
    fun getSectionsJson(owner: String, linkName: String): JSONObject = call("getSections", owner, linkName) { data ->
        JSONObject()
            .put("sections", app(data, owner, linkName).getJSONArray("sections"))
            .put("layout", app(data, owner, linkName).getInt("layout"))
            .put("push", data.getJSONObject("pushSettings").optJSONArray("$owner/$linkName") ?: JSONArray())
    }

    fun toSections(owner: String, linkName: String, json: JSONObject): List<ZCSection> {
        val pushEnabled = json.getJSONArray("push").strings()
        return json.getJSONArray("sections").objects().map { sectionJson ->
            ZCSection(owner, linkName, sectionJson.getString("name"), sectionJson.getString("linkName")).apply {
                sectionJson.getJSONArray("components").objects().forEachIndexed { index, compJson ->
                    val type = ZCComponentType.valueOf(compJson.getString("type"))
                    val name = compJson.getString("name")
                    val compLink = compJson.getString("linkName")
                    val component = if (type == ZCComponentType.REPORT) ZCReport(owner, linkName, type, name, compLink)
                    else ZCComponent(owner, linkName, type, name, compLink, index + 1)
                    component.setNotificationEnabled(compLink in pushEnabled)
                    addComponent(component)
                }
            }
        }
    }

    fun getBookingsApplicationJson(): JSONObject = call("getBookingsApplication") { data ->
        apps(data).firstOrNull { it.optBoolean("bookings") }?.let { JSONObject(it.toString()) }
            ?: throw ZCException("No bookings account was found.", 11, "No bookings application")
    }

    fun getGalleryApplications(): List<ZCGalleryApplication> = call("getGalleryApplications") { data ->
        data.getJSONArray("gallery").objects().map { ZCGalleryApplication(it.getString("name"), it.getString("linkName"), it.getInt("themeColor"), it.getString("iconText")) }
    }

    fun getFavouriteApplications(): List<ZCApplication> = call("getFavouriteApplications") { data ->
        data.getJSONArray("favourites").objects().map { toApplication(app(data, it.getString("owner"), it.getString("linkName"))) }
    }

    /** Installs the gallery app as a new own app of the default workspace; the task is done at once. */
    fun installGalleryApp(loginName: String, galleryLinkName: String): Map<String, String?> = call("installGalleryApp", loginName, galleryLinkName) { data ->
        val gallery = data.getJSONArray("gallery").objects().firstOrNull { it.getString("linkName") == galleryLinkName }
        if (gallery == null) return@call mapOf("ERROR" to "Gallery application $galleryLinkName was not found.")
        if (!data.getJSONObject("user").getBoolean("canInstallGalleryApps")) return@call mapOf("ERROR" to "You may not install gallery applications.")
        var appLinkName = galleryLinkName
        var suffix = 1
        while (apps(data).any { it.getString("owner") == loginName && it.getString("linkName") == appLinkName }) appLinkName = galleryLinkName + "_" + suffix++
        data.getJSONArray("applications").put(JSONObject()
            .put("owner", loginName).put("linkName", appLinkName).put("name", gallery.getString("name"))
            .put("workspace", data.getString("defaultWorkspace")).put("category", 1).put("offline", false)
            .put("layout", 1).put("themeColor", gallery.getInt("themeColor")).put("sections", gallery.getJSONArray("sections")))
        val tasks = data.getJSONArray("installTasks")
        val taskId = "task-" + (tasks.length() + 1)
        tasks.put(JSONObject().put("taskId", taskId).put("owner", loginName).put("appLinkName", appLinkName))
        save()
        mapOf("TASK_ID" to taskId)
    }

    fun getInstalledAppOfTask(owner: String, taskId: String): Map<String, String?> = call("getInstallationStatus", owner, taskId) { data ->
        val task = data.getJSONArray("installTasks").objects().firstOrNull { it.getString("taskId") == taskId && it.getString("owner") == owner }
        if (task == null) mapOf("ERROR" to "Installation task $taskId was not found.") else mapOf("APP_LINK_NAME" to task.getString("appLinkName"))
    }

    /** Adds or removes the components in the app's push settings; each link name maps to whether the change took. */
    fun setPushNotification(components: List<ZCComponent>, appLinkName: String, appOwner: String, enable: Boolean): HashMap<String, Boolean> =
        call("setPushNotification", appOwner, appLinkName, components.map { it.getComponentLinkName() }, enable) { data ->
            val app = app(data, appOwner, appLinkName)
            val appComponents = app.getJSONArray("sections").objects().flatMap { it.getJSONArray("components").objects() }.map { it.getString("linkName") }
            val settings = data.getJSONObject("pushSettings")
            val enabled = (settings.optJSONArray("$appOwner/$appLinkName")?.strings() ?: emptyList()).toMutableSet()
            val result = HashMap<String, Boolean>()
            for (component in components) {
                val link = component.getComponentLinkName()
                val known = link in appComponents
                if (known) if (enable) enabled.add(link) else enabled.remove(link)
                result[link] = known
            }
            settings.put("$appOwner/$appLinkName", JSONArray(enabled.sorted()))
            save()
            result
        }

    fun registerDevice(deviceId: String): String = call("registerDevice", deviceId) { data ->
        val devices = data.getJSONArray("devices")
        devices.objects().firstOrNull { it.getString("deviceId") == deviceId }?.let { return@call it.getString("insId") }
        val insId = "ins-" + (devices.length() + 1)
        devices.put(JSONObject().put("deviceId", deviceId).put("insId", insId))
        save()
        insId
    }

    /** A push message's data: "rfid", "appOwner", "title", "message"; null without a message. */
    fun parseNotification(message: Map<String, String>): ZCNotification? {
        val text = message["message"] ?: return null
        return ZCNotification(message["rfid"], message["appOwner"], message["title"] ?: "", text)
    }

    /** The record behind a notification's rfid; a null owner matches the rfid alone. */
    fun getRecordInfo(rfid: String, appOwner: String?): ZCNotificationRecordInfo? = call("getRecordInfo", rfid, appOwner) { data ->
        val notification = data.getJSONArray("notifications").objects()
            .firstOrNull { it.getString("rfid") == rfid && (appOwner == null || it.getString("appOwner") == appOwner) }
            ?: return@call null
        val owner = notification.getString("appOwner")
        val app = app(data, owner, notification.getString("appLinkName"))
        ZCNotificationRecordInfo(owner, app.getString("name"), app.getString("linkName"), notification.optString("compLinkName", null), app.getInt("themeColor"))
    }

    fun getOnPremiseClientDetails(serverURL: String): HashMap<String, Any?> = call("getOnPremiseClientDetails", serverURL) { data ->
        val wanted = serverURL.trimEnd('/').lowercase(Locale.ROOT)
        val server = data.getJSONArray("onPremise").objects().firstOrNull { it.getString("url").trimEnd('/').lowercase(Locale.ROOT) == wanted }
            ?: throw ZCException("$serverURL is not a Creator server.", 502, "Unknown on-premise server $serverURL")
        // A server whose certificate the device does not trust answers only once the user has consented to its host.
        if (server.optBoolean("untrustedCertificate") && serverURL.substringAfter("://").substringBefore('/') !in CustomSocketFactory.consentedHosts) {
            throw ZCException("The certificate of $serverURL is not trusted.", 15, "Untrusted certificate of $serverURL")
        }
        hashMapOf<String, Any?>(
            "Accounts_URL" to server.getString("accountsUrl"),
            "Client_ID" to server.optString("clientId", null),
            "Client_Secret" to server.optString("clientSecret", null),
            "Portal_Info" to if (server.optBoolean("portal")) portal(data) else null
        )
    }

    private fun portal(data: JSONObject): ZCPortal {
        val json = data.getJSONObject("portal")
        val app = json.getJSONObject("app")
        return ZCPortal(json.getLong("id"), json.getString("domain"), json.getString("mobileUrl"), json.getBoolean("samlAuth")).apply {
            setStatusInt(1)
            setApplication(app.getString("owner"), app.getString("linkName"), app.getString("name"))
        }
    }

    /** The portal whose domain or mobile URL the given URL names (scheme, trailing slash and case aside); status 2 when none. */
    fun fetchPortal(url: String): ZCPortal = call("fetchPortalDetails", url) { data ->
        val wanted = url.substringAfter("://").trimEnd('/').lowercase(Locale.ROOT)
        val json = data.getJSONObject("portal")
        if (wanted == json.getString("domain").lowercase(Locale.ROOT) || wanted == json.getString("mobileUrl").lowercase(Locale.ROOT)) {
            portal(data)
        } else {
            ZCPortal(0L, "", "", false).apply { setStatusInt(2) }
        }
    }

    /** A fresh token for the automation user named in the data, valid for an hour. */
    fun getAutomationToken(tokenUrl: String?, userName: String?): String = call("getAutomationToken", tokenUrl, userName) { data ->
        if (data.getJSONObject("automation").getString("user") != userName) notFound("Automation user $userName")
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        val now = System.currentTimeMillis()
        JSONObject()
            .put("oauthtoken", "Zoho-oauthtoken " + UUID.randomUUID())
            .put("tokenGeneratedTimeStamp", format.format(Date(now)))
            .put("tokenExpiryTimeStamp", format.format(Date(now + 3600_000)))
            .put("currentSystemTime", format.format(Date(now)))
            .toString()
    }

    fun countRecords(owner: String, appLinkName: String, reportLinkName: String): Int = call("countRecords", owner, appLinkName, reportLinkName) { data ->
        val report = app(data, owner, appLinkName).getJSONArray("sections").objects().flatMap { it.getJSONArray("components").objects() }
            .firstOrNull { it.getString("linkName") == reportLinkName } ?: notFound("Report $reportLinkName")
        report.optJSONArray("records")?.length() ?: 0
    }

    /** What a device keeps offline of a component: a report's records or a form's fields; type 5001 when the component can not be kept offline. */
    @Throws(ZCException::class)
    fun getOfflineData(owner: String, appLinkName: String, compLinkName: String): JSONObject = call("getOfflineData", owner, appLinkName, compLinkName) { data ->
        val component = app(data, owner, appLinkName).getJSONArray("sections").objects().flatMap { it.getJSONArray("components").objects() }
            .firstOrNull { it.getString("linkName") == compLinkName } ?: notFound("Component $compLinkName")
        if (!component.optBoolean("offline", true)) throw ZCException("${component.getString("name")} can not be stored offline.", 5001, compLinkName)
        JSONObject(component.toString())
    }

    private fun form(data: JSONObject, owner: String, appLinkName: String, formLinkName: String) =
        app(data, owner, appLinkName).getJSONArray("sections").objects().flatMap { it.getJSONArray("components").objects() }
            .firstOrNull { it.getString("linkName") == formLinkName && it.has("fields") } ?: notFound("Form $formLinkName")

    /** The form's fields, each with its "linkName" and "name". */
    fun getFormFields(owner: String, appLinkName: String, formLinkName: String): JSONArray = call("getFormFields", owner, appLinkName, formLinkName) { data ->
        form(data, owner, appLinkName, formLinkName).getJSONArray("fields")
    }

    /** Adds the record (field link name to value) to the records of each report of the form, with the next ID; returns that ID. */
    fun addRecord(owner: String, appLinkName: String, formLinkName: String, record: JSONObject): String = call("addRecord", owner, appLinkName, formLinkName, record.toString()) { data ->
        form(data, owner, appLinkName, formLinkName)
        val reports = app(data, owner, appLinkName).getJSONArray("sections").objects().flatMap { it.getJSONArray("components").objects() }
            .filter { it.optString("form") == formLinkName }
        val id = ((reports.flatMap { it.optJSONArray("records")?.objects() ?: emptyList() }.maxOfOrNull { it.getString("ID").toLong() } ?: 1000) + 1).toString()
        for (report in reports) {
            if (!report.has("records")) report.put("records", JSONArray())
            report.getJSONArray("records").put(JSONObject(record.toString()).put("ID", id))
        }
        save()
        id
    }

    private fun approval(data: JSONObject, owner: String, appLinkName: String, formLinkName: String, recordId: String) =
        data.getJSONArray("approvals").objects().firstOrNull {
            it.getString("appOwner") == owner && it.getString("appLinkName") == appLinkName &&
                it.getString("formLinkName") == formLinkName && it.getString("recordId") == recordId
        } ?: notFound("Approval of record $recordId")

    /** The application's approvals still PENDING ([pending]) or already acted on, each titled by its record's first field value. */
    fun getApprovalTasks(owner: String, appLinkName: String, pending: Boolean): List<ZCApprovalTask> =
        call("getApprovalTasks", owner, appLinkName, pending) { data ->
            val components = app(data, owner, appLinkName).getJSONArray("sections").objects().flatMap { it.getJSONArray("components").objects() }
            data.getJSONArray("approvals").objects()
                .filter { it.getString("appOwner") == owner && it.getString("appLinkName") == appLinkName && (it.getString("status") == "PENDING") == pending }
                .map { approval ->
                    val formLinkName = approval.getString("formLinkName")
                    val recordId = approval.getString("recordId")
                    val firstField = components.firstOrNull { it.getString("linkName") == formLinkName }?.optJSONArray("fields")?.optJSONObject(0)?.getString("linkName")
                    val record = components.filter { it.optString("form") == formLinkName }
                        .flatMap { it.optJSONArray("records")?.objects() ?: emptyList() }.firstOrNull { it.getString("ID") == recordId }
                    val title = firstField?.let { record?.optString(it) }?.takeIf { it.isNotEmpty() } ?: recordId
                    ZCApprovalTask(approval.getString("id"), formLinkName, recordId, title, approval.getString("status"))
                }
        }

    /** The record's fields and values (from the form and its reports) and the approval's history. */
    fun getApproval(owner: String, appLinkName: String, formLinkName: String, recordId: String, approvalId: String): ZCRecordApprovalElement =
        call("getApprovalDetails", owner, appLinkName, formLinkName, recordId, approvalId) { data ->
            val approval = approval(data, owner, appLinkName, formLinkName, recordId)
            if (approval.getString("id") != approvalId) notFound("Approval $approvalId")
            val components = app(data, owner, appLinkName).getJSONArray("sections").objects().flatMap { it.getJSONArray("components").objects() }
            val form = components.firstOrNull { it.getString("linkName") == formLinkName } ?: notFound("Form $formLinkName")
            val record = components.filter { it.optString("form") == formLinkName }
                .flatMap { it.optJSONArray("records")?.objects() ?: emptyList() }
                .firstOrNull { it.getString("ID") == recordId } ?: notFound("Record $recordId")
            val fields = form.getJSONArray("fields").objects()
            ZCRecordApprovalElement(
                fields.map { ZCField(it.getString("linkName"), it.getString("name")) },
                fields.map { record.optString(it.getString("linkName")) },
                approval.getJSONArray("history").objects().map { ZCRecordApprovalHistory(it.getString("by"), it.getString("action"), it.getString("comment")) }
            )
        }

    /** Records [actionState] on a pending approval, with the signed-in user and [comment] in its history. */
    fun actOnApproval(owner: String, appLinkName: String, formLinkName: String, recordId: String, actionState: String, comment: String): ZCActionResult =
        call("approvalAction", owner, appLinkName, formLinkName, recordId, actionState, comment) { data ->
            val approval = approval(data, owner, appLinkName, formLinkName, recordId)
            if (approval.getString("status") != "PENDING") {
                return@call ZCActionResult(false, "This record was already " + approval.getString("status").lowercase(Locale.ROOT) + ".")
            }
            approval.put("status", actionState.uppercase(Locale.ROOT))
            approval.getJSONArray("history").put(JSONObject()
                .put("by", data.getJSONObject("user").getString("email")).put("action", actionState).put("comment", comment))
            save()
            ZCActionResult(true, "Record $recordId: $actionState")
        }

    fun sendFeedback(message: String, logs: List<String>) = call("sendFeedback", message, logs) { data ->
        data.getJSONArray("feedback").put(JSONObject().put("message", message).put("logs", JSONArray(logs)).put("time", System.currentTimeMillis()))
        save()
    }

    fun grantEditAccess(owner: String, linkName: String) = call("enableEditAccess", owner, linkName) { data ->
        app(data, owner, linkName).put("editAccessGranted", true)
        save()
    }
}
