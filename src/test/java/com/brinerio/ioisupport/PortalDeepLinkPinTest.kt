/*
 * Tests the on-premise server screen, the server URL and portal sign-in, links that open a report
 * or component, the testing view's automation sign-in and the PIN lock. Each test starts in a new
 * process. Activities are driven by their controllers, and `nextStarted` reads the intent each
 * screen started, which becomes the next screen. The testing view's dialog changes process-wide
 * OAuth state, which `restoreStatics` resets after every test. The PIN tests rely on the wrong-PIN
 * count kept in default shared preferences, so it survives a new lock screen.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import com.brinerio.ioisupport.TestSupport.app
import com.brinerio.ioisupport.TestSupport.idle
import com.brinerio.ioisupport.TestSupport.nextStarted
import com.brinerio.ioisupport.TestSupport.signIn
import com.brinerio.ioisupport.TestSupport.start
import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt
import com.github.orangegangsters.lollipin.lib.managers.LockManager
import com.google.android.material.textfield.TextInputLayout
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.report.base.DetailViewListActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * All screens run under Robolectric, so dialogs, popups and started activities are read back
 * through shadows.
 */
@RunWith(RobolectricTestRunner::class)
class PortalDeepLinkPinTest {

    /**
     * A new process per test, so sign-in, portal and passcode state from one test never reaches
     * the next.
     */
    @Before
    fun newProcess() = TestSupport.newProcess()

    @After
    fun restoreStatics() {
        // Puts the OAuth provider setting back to 1, since automation sign-in replaces the
        // provider.
        CreatorOAuthUtil.setDefaultOAuthProvider(1)
        // The portal URL and id are private fields, so reflection clears them on the singleton;
        // otherwise the portal would carry over to later tests.
        ClientPortalOAuthImpl::class.java.getDeclaredField("currentPortalUrl").apply { isAccessible = true }.set(ClientPortalOAuthImpl.getInstance(), null)
        ClientPortalOAuthImpl::class.java.getDeclaredField("currentPortalId").apply { isAccessible = true }.setLong(ClientPortalOAuthImpl.getInstance(), 0L)
    }

    /**
     * Depth-first: the root comes first if it matches, then each child's matches in order, so
     * fields come back in layout order.
     */
    private fun <T : View> views(root: View, cls: Class<T>): List<T> =
        (if (cls.isInstance(root)) listOf(cls.cast(root)!!) else emptyList()) +
            if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), cls) } else emptyList()

    /**
     * Fails at once when no dialog was ever shown, rather than returning null.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()!!

    /** A finger tap: unlike performClick, it does nothing on a disabled view. */
    private fun tap(view: View, x: Float = view.width / 2f) {
        // Both events share the down time; the up comes 10 ms later, as a short tap.
        val t = SystemClock.uptimeMillis()
        // y is 1, near the top edge, so the tap lands inside any view that is laid out.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 1f, 0))
    }

    /**
     * Each call starts a new on-premise screen.
     */
    private fun onPremiseScreen() = start(SplashScreenForOnPremise::class.java).get()

    private fun Activity.field() = findViewById<EditText>(R.id.splash_onPremise_Input_EditText)

    private fun Activity.proceed() = findViewById<View>(R.id.splash_onPremise_Proceed_Btn)

    /** Opens the testing view's dialog, fills its fields (server URL, token URL, user name) and presses OK. */
    private fun configureTesting(screen: Activity, vararg values: String) {
        // The hidden testing view opens the dialog that sets the server, token URL and user.
        screen.findViewById<View>(R.id.bottomExtraViewForTesting).performClick()
        val dialog = latestDialog() as AlertDialog
        // zip stops at the shorter list, so only the first fields get values; an empty string sets
        // a field to empty.
        views(dialog.window!!.decorView, EditText::class.java).zip(values).forEach { (f, v) -> f.setText(v) }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The 3000 ms idle gives the server calls time to finish after OK.
        idle(3000)
    }

    // J4: a portal URL typed with a suggestion signs in to the portal and opens its application.
    @Test
    fun serverUrlSignsInToPortalAndOpensItsApplication() {
        val splash = onPremiseScreen()
        splash.field().requestFocus()
        splash.field().setText("support.example.c")
        // The suggestions appear in the app's latest popup window once the focused field has text.
        val list = shadowOf(app).latestPopupWindow.contentView
            .findViewById<ListView>(R.id.portal_splash_server_suggestion_dropdown_listview)
        // For typed text ending in ".c" the first suggestion is only the ending, ".com".
        assertEquals(".com", list.adapter.getItem(0))
        list.performItemClick(null, 0, 0)
        assertEquals("https://support.example.com", splash.field().text.toString())

        splash.proceed().performClick()
        idle(4000)
        // Proceed starts the application's dashboard directly, not the list of applications.
        val next = nextStarted(splash)!!
        assertEquals(ApplicationDashboardActivityKt::class.java.name, next.component!!.className)
        assertEquals("help-desk", next.getParcelableExtra<ZCApplication>("ZCAPPLICATION")!!.appLinkName)
        // The portal id found is saved under CUSTOMERPORTAL for later starts.
        assertEquals(9001L, splash.getSharedPreferences("CUSTOMERPORTAL", 0).getLong("PORTALID", 0))
        assertTrue(ZOHOUser.isUserLoggedIn())
    }

    // J4 rules: an empty field sends nothing, an unknown URL is refused, used URLs are offered, the clear icon wipes the stored portal.
    @Test
    fun serverUrlFieldRules() {
        // A URL used before is stored, so it can be offered as a suggestion later.
        RecordsDBHelper(app).addToAccessedServerURLs("https://support.example.com")
        // The preferences are written before the screen opens, so it fills the field from
        // MOBILEAPPID.
        app.getSharedPreferences("CUSTOMERPORTAL", 0).edit().putString("MOBILEAPPID", "support.example.com/mobile").putLong("PORTALID", 9001).commit()
        val splash = onPremiseScreen()
        val layout = splash.findViewById<TextInputLayout>(R.id.splash_onPremise_Input_EditText_Layout)
        assertEquals("support.example.com/mobile", splash.field().text.toString())

        // the clear icon at the field's right end
        splash.field().layout(0, 0, 600, 100)
        // With the field 600 wide, x = 595 falls 5 px from the right end, where the clear icon is.
        tap(splash.field(), 595f)
        // Clearing empties the field and also drops the stored portal id.
        assertEquals("", splash.field().text.toString())
        assertFalse(splash.getSharedPreferences("CUSTOMERPORTAL", 0).contains("PORTALID"))

        // An empty field leaves proceed disabled.
        assertFalse(splash.proceed().isEnabled)
        // A real tap, not performClick, so the disabled button does nothing and no error shows.
        tap(splash.proceed())
        idle()
        assertNull(layout.error)

        splash.field().requestFocus()
        splash.field().setText("https://sup")
        val list = shadowOf(app).latestPopupWindow.contentView
            .findViewById<ListView>(R.id.portal_splash_server_suggestion_dropdown_listview)
        assertEquals("https://support.example.com", list.adapter.getItem(0))

        splash.field().setText("nowhere.example.net")
        splash.proceed().performClick()
        idle(2000)
        // An unknown URL sets the invalid-portal error on the layout and starts nothing.
        assertEquals(splash.getString(R.string.customerportal_errormessage_invalidportal), layout.error.toString())
        assertNull(nextStarted(splash))
    }

    // J4: an on-premise server (set from the testing view) takes the client-details path; its untrusted certificate asks consent first.
    @Test
    fun onPremiseServerUrlSignsInWithItsClient() {
        // Starts with no sign-in state, as a first run.
        val splash = onPremiseScreen()
        configureTesting(splash, "https://creator.selfsigned.example.org")
        // Nothing starts before the user agrees to the certificate.
        assertNull(nextStarted(splash))
        (latestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle(3000)
        // Settings from the testing dialog are stored under CreatorOnPremise.
        val prefs = splash.getSharedPreferences("CreatorOnPremise", 0)
        assertEquals("1000.SELFSIGNED", prefs.getString("Client_ID", null))
        // true is the default, so false proves the code stored the flag as not a portal.
        assertFalse(prefs.getBoolean("Is_Portal", true))
        assertEquals(ZohoCreatorDashBoardActivity::class.java.name, nextStarted(splash)!!.component!!.className)
    }

    // J4: an on-premise server that is a portal keeps its settings for the next start.
    @Test
    fun onPremisePortalServerKeepsItsSettings() {
        val splash = onPremiseScreen()
        // Same dialog, but this URL is a portal.
        configureTesting(splash, "https://support.example.com")
        val prefs = splash.getSharedPreferences("CreatorOnPremise", 0)
        // false is the default, so true proves the portal flag was stored.
        assertTrue(prefs.getBoolean("Is_Portal", false))
        assertEquals("https://support.example.com", prefs.getString("Creator_URL", null))
    }

    // J5: signed in, a record link opens that record of the linked report.
    @Test
    fun deepLinkOpensLinkedRecord() {
        // Signs in first, so the link skips sign-in.
        signIn()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://creator.zoho.com/asharao/help-desk/All_Tickets/1001"))
        // The link is the intent's data; only its path segments pick the report and record.
        val splash = start(SplashScreen::class.java, link).get()
        idle(2000)
        // The 2000 ms idle lets the splash load the component before it starts the record view.
        val next = nextStarted(splash)!!
        assertEquals(DetailViewListActivity::class.java.name, next.component!!.className)
        assertEquals("All_Tickets", ZOHOCreator.currentComponent!!.componentLinkName)
        // The record id reaches the record view as a string extra.
        assertEquals("1001", next.getStringExtra("DEEPLINKING_RECORD_ID"))
    }

    // J5: signed out, the link goes through sign-in and is then opened.
    @Test
    fun deepLinkSignedOutKeepsLinkThroughSignIn() {
        // With no record id, the link names a component.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://creator.zoho.com/asharao/help-desk/New_Ticket"))
        val splash = start(SplashScreen::class.java, link).get()
        // Signed out, the splash starts sign-in first.
        val login = nextStarted(splash)!!
        assertEquals(ZohoCreatorLogin::class.java.name, login.component!!.className)
        // The login screen started here must return to the splash with the link still present.
        val loginScreen = start(ZohoCreatorLogin::class.java, login).get()
        val back = nextStarted(loginScreen)!!
        // The splash is started again from the intent the login screen started.
        val splashAgain = start(SplashScreen::class.java, back).get()
        idle(2000)
        val next = nextStarted(splashAgain)!!
        assertEquals(ApplicationDashboardActivityKt::class.java.name, next.component!!.className)
        // The component link name is passed on for the dashboard to open.
        assertEquals("New_Ticket", next.getStringExtra("DEEPLINKING_COMPONENT_LINK_NAME"))
    }

    // J6: the testing view's automation sign-in gets its token from the server and opens the dashboard.
    @Test
    fun automationSignIn() {
        // The testing view here is on the regular splash screen, not the on-premise one.
        val splash = start(SplashScreen::class.java).get()
        // The server field is left empty, so only the token URL and user name are set.
        configureTesting(splash, "", "https://support.example.com/automation/token", "qa.automation@example.com")
        val login = splash.getSharedPreferences("Login", 0)
        // The flag and user name are stored in the Login preferences.
        assertTrue(login.getBoolean("Is_Automation", false))
        assertEquals("qa.automation@example.com", login.getString("Automation_UserName", null))
        // Automation sign-in replaces the OAuth provider, which restoreStatics puts back later.
        assertTrue(CreatorOAuthUtil.getOAuthProvider() is AutomationOAuthProvider)
        // A non-empty token shows it was fetched from the token URL.
        assertTrue(login.getString("automationAuthtoken", "")!!.isNotEmpty())
        assertEquals(ZohoCreatorDashBoardActivity::class.java.name, nextStarted(splash)!!.component!!.className)
    }

    /** Presses the PIN pad's keys: digits, or one named key. */
    private fun pad(lock: Activity, keys: String) {
        // Collects every button in the lock screen so keys can be found by label.
        val buttons = views(lock.window.decorView, Button::class.java)
        (if (keys.all { it.isDigit() }) keys.map { it.toString() } else listOf(keys)).forEach { k -> buttons.first { it.text == k }.performClick() }
        // The idle lets the lock handle the last key before the test checks it.
        idle(300)
    }

    /** Signs in with a passcode set and brings the dashboard to the foreground: returns the lock screen it starts. */
    private fun lockScreen(): CustomPinActivity {
        // signIn returns the intent that opens the dashboard.
        val dashboard = signIn()
        // The passcode is set before the dashboard starts, so bringing it to the foreground opens
        // the lock.
        LockManager.getInstance().appLock.setPasscode("2468")
        val home = start(ZohoCreatorDashBoardActivity::class.java, dashboard).get()
        // The dashboard starts the lock screen instead of showing itself.
        val lock = nextStarted(home)!!
        assertEquals(CustomPinActivity::class.java.name, lock.component!!.className)
        return start(CustomPinActivity::class.java, lock).get()
    }

    // J7: with a passcode, coming to the foreground shows the lock; the right PIN unlocks.
    @Test
    fun pinLockUnlocksWithRightPin() {
        val lock = lockScreen()
        // Four digits, one press each.
        pad(lock, "2468")
        // The right PIN closes the lock, and the user stays signed in.
        assertTrue(lock.isFinishing)
        assertTrue(ZOHOUser.isUserLoggedIn())
    }

    // J7: wrong PINs are counted across lock screens; the fifth signs out and drops the passcode.
    @Test
    fun fifthWrongPinSignsOut() {
        var lock = lockScreen()
        // "1111" three times is 12 key presses, that is three wrong four-digit PINs.
        pad(lock, "1111".repeat(3))
        // The count is in default shared preferences, so it lasts beyond this lock screen.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("PASSCODE_ATTEMPTS", 0))
        // The new lock screen reuses the first one's intent and starts from the stored count of 3.
        lock = start(CustomPinActivity::class.java, lock.intent).get()
        // Two more wrong PINs make five in all.
        pad(lock, "1111".repeat(2))
        // The idle lets the sign-out finish before the checks.
        idle(2000)
        assertFalse(ZOHOUser.isUserLoggedIn())
        // The fifth wrong PIN drops the passcode as well as signing out.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("PASSCODE"))
        assertEquals(SplashScreen::class.java.name, nextStarted(lock)!!.component!!.className)
    }

    // J7: "forgot" asks, then signs out; with no user it only clears the passcode and closes the lock.
    @Test
    fun forgotPinSignsOutOrClearsPasscode() {
        var lock = lockScreen()
        // Not all digits, so the whole label is pressed as one key.
        pad(lock, "Forgot?")
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(2000)
        assertFalse(ZOHOUser.isUserLoggedIn())
        // With a user signed in, confirming forgot signs out and opens the splash.
        assertEquals(SplashScreen::class.java.name, nextStarted(lock)!!.component!!.className)

        // The user is signed out now, so this case runs with no user.
        LockManager.getInstance().appLock.setPasscode("2468")
        // Started with no intent extras.
        lock = start(CustomPinActivity::class.java).get()
        pad(lock, "Forgot?")
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // With no user, confirming only removes the passcode and closes the lock.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("PASSCODE"))
        assertTrue(lock.isFinishing)
    }
}
