/*
 * Robolectric tests of launch, sign-in, sign-out, crash reporting, application start-up and
 * deep-link switching. Each test starts from TestSupport.newProcess, and signIn returns the intent
 * that opens the dashboard with the user. Tests that simulate the next launch call app.onCreate
 * again, which installs the app's uncaught-exception handler. Those tests save the previous
 * handler and restore it in finally so the JVM's handler does not stay replaced for later tests.
 */
package com.brinerio.ioisupport

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import com.brinerio.ioisupport.TestSupport.app
import com.brinerio.ioisupport.TestSupport.idle
import com.brinerio.ioisupport.TestSupport.nextStarted
import com.brinerio.ioisupport.TestSupport.signIn
import com.brinerio.ioisupport.TestSupport.start
import com.brinerio.ioisupport.TestSupport.texts
import com.github.orangegangsters.lollipin.lib.managers.LockManager
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartSignInTest {

    @Before
    fun newProcess() = TestSupport.newProcess()

    @Test
    fun launchShowsSignIn() {
        // With no stored user, the splash screen offers sign-in.
        val splash = start(SplashScreen::class.java).get()
        assertTrue(texts(splash.window.decorView).toString(), texts(splash.window.decorView).contains("Sign in"))
    }

    @Test
    fun signInOpensDashboardWithUser() {
        val next = signIn()
        assertEquals(ZohoCreatorDashBoardActivity::class.java.name, next.component!!.className)
        // The dashboard receives the user as a Parcelable extra under "ZOHOUSER".
        val user = next.getParcelableExtra<ZOHOUser>("ZOHOUSER")
        assertNotNull(user)
    }

    @Test
    fun resumeWithStoredUserSkipsButtons() {
        // signIn leaves a stored user, so a fresh splash screen hides the sign-in buttons and goes
        // straight to the dashboard.
        signIn()
        val splash = start(SplashScreen::class.java).get()
        assertEquals(View.GONE, splash.signIncontainer.visibility)
        val next = nextStarted(splash)!!
        assertEquals(ZohoCreatorDashBoardActivity::class.java.name, next.component!!.className)
        // Compared by email addresses, the extra against the stored user.
        assertEquals(ZOHOUser.getZOHOUser()!!.getEmailAddresses(), next.getParcelableExtra<ZOHOUser>("ZOHOUSER")!!.getEmailAddresses())
    }

    @Test
    fun signOutClearsUserDataAndShowsLaunchScreen() {
        val dashboard = start(ZohoCreatorDashBoardActivity::class.java, signIn()).get()
        // Drops the starts recorded so far so that nextStarted below sees only what sign-out
        // opens.
        shadowOf(app).clearNextStartedActivities()
        // A passcode and an accessed component are stored so sign-out has data to clear.
        LockManager.getInstance().appLock.setPasscode("1234")
        MobileUtil.insertAccessedComponents(app, "App", ZCComponent("owner", "app", ZCComponentType.FORM, "Form", "form", -1))
        MobileUtil.signOut(dashboard, false)
        idle(2000)
        assertFalse(ZOHOUser.isUserLoggedIn())
        assertFalse(CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(app))
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("PASSCODE"))
        assertTrue(MobileUtil.getAccessedComponents(app).isEmpty())
        // Sign-out returns to the splash screen, which offers sign-in again.
        val next = nextStarted(dashboard)!!
        assertEquals(SplashScreen::class.java.name, next.component!!.className)
        val splash = start(SplashScreen::class.java, next).get()
        assertTrue(texts(splash.window.decorView).contains("Sign in"))
    }

    @Test
    fun crashIsLoggedAndPassedOnAndSavedLogReportedNextLaunch() {
        // Saved so finally can restore it, since app.onCreate below installs the app's own
        // handler.
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        val passedOn = mutableListOf<Throwable>()
        try {
            // The next launch: a log saved after an earlier crash, and a handler before the app's.
            app.getSharedPreferences("CrashLogPreferences", Context.MODE_PRIVATE).edit().putString("LOG_MESSAGE", "earlier crash").commit()
            // Set before onCreate so the app's handler, installed on top of it, must pass the
            // crash on to it.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
            app.onCreate()
            // On start the saved log is reported under the ZOHOCreator tag and then removed from
            // preferences.
            assertTrue(ShadowLog.getLogsForTag("ZOHOCreator").any { it.msg.contains("event 12004") && it.msg.contains("earlier crash") })
            assertNull(app.getSharedPreferences("CrashLogPreferences", Context.MODE_PRIVATE).getString("LOG_MESSAGE", null))

            // An exception thrown on a new thread reaches the default handler; join waits for it
            // to finish.
            val crash = Thread { throw IllegalStateException("boom") }
            crash.start()
            crash.join()
            assertEquals("boom", passedOn.single().message)
            // The crash file must hold both the earlier log and the new exception.
            val log = File(app.filesDir, "crash_log.txt").readText()
            assertTrue(log, log.contains("earlier crash") && log.contains("Exception: boom"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appHandler)
        }
    }

    @Test
    fun applicationOnCreateRunsEveryStep() {
        // Nothing is called here: Robolectric creates the application before the test, so every
        // check reads what onCreate left behind.
        assertTrue(ZOHOCreator.getZCOAuthHelper() is OAuthHelperImplementation)
        assertTrue(ZCBaseUtil.getApplicationUIHelper() is ApplicationUIHelperImpl)
        assertEquals("ZohoCreator", ZOHOCreator.serviceName)
        assertTrue(File(app.cacheDir, "FormMedia").isDirectory)
        // Collects every action of every receiver registered on the application.
        val actions = shadowOf(app).registeredReceivers.flatMap { r -> (0 until r.intentFilter.countActions()).map { r.intentFilter.getAction(it) } }
        assertTrue(actions.toString(), actions.containsAll(listOf(ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_TIME_CHANGED,
            AutoSyncTaskScheduleBroadcastReceiver.getActionString(app))))
        // The handler's class name must start with the application class name, making it one of
        // its nested or anonymous classes.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler()!!.javaClass.name.startsWith(ZCreatorApplication::class.java.name))
        assertEquals(R.mipmap.ic_launcher, LockManager.getInstance().appLock.logoId)
        assertTrue(app.getSharedPreferences("SHAKE_FEEDBACK_PREFERENCES", Context.MODE_PRIVATE).contains("IS_SHAKE_FEEDBACK_ENABLED"))
        // Nothing was reported as failed: no error, no exception, no SDK or app warning.
        val failed = ShadowLog.getLogs().filter { it.throwable != null || it.type >= Log.ERROR
            || it.type >= Log.WARN && it.tag in setOf("ZCreatorApplication", "ZOHOCreator", "Uncaught Exception") }
        assertTrue(failed.toString(), failed.isEmpty())
    }

    @Test
    fun nextLaunchSwitchesDeepLinksBackAfterSignIn() {
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        val pm = app.packageManager
        // Two activity aliases, and only one of them is enabled at a time.
        val first = ComponentName(app, "com.brinerio.ioisupport.DeepLinkingActivity")
        val second = ComponentName(app, "com.brinerio.ioisupport.DeepLinkingActivity2")
        try {
            // The sign-in page hands its answer to the second alias; the stand-in sign-in brings no redirect back.
            signIn()
            // After sign-in the first alias is disabled.
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(first))
            // The next launch re-enables the first alias and disables the second.
            app.onCreate()
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(first))
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(second))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appHandler)
        }
    }
}
