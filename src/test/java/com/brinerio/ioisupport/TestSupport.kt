package com.brinerio.ioisupport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.zoho.creator.framework.user.ZOHOUser
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** What the tests share: letting the app's threads and main looper run, the network switch, sign-in as a user does it. */
object TestSupport {

    val app: ZCreatorApplication get() = RuntimeEnvironment.getApplication() as ZCreatorApplication

    /**
     * What a phone's new process has and Robolectric's next application lacks or keeps from the last
     * test: WorkManager, which the manifest's start-up provider sets up (Robolectric starts providers
     * only when asked), and a view model factory of this application (its instance is static).
     * Each test class calls it before each test.
     */
    fun newProcess() {
        val config = Configuration.Builder().build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor)))
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Lets background work (real threads) and delayed main-thread work (the looper's clock) run for about [millis]. */
    fun idle(millis: Long = 1500) {
        repeat((millis / 100).toInt().coerceAtLeast(1)) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
    }

    /** Robolectric's connectivity: what ZCBaseUtil.isNetworkAvailable reads. */
    fun setNetwork(connected: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm.activeNetworkInfo).setConnectionStatus(
            if (connected) android.net.NetworkInfo.State.CONNECTED else android.net.NetworkInfo.State.DISCONNECTED
        )
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): ActivityController<T> {
        val controller = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup()
        idle()
        return controller
    }

    /** The next activity the app started, from the application's or the given activity's record. */
    fun nextStarted(activity: Activity? = null): Intent? =
        shadowOf(app).nextStartedActivity ?: activity?.let { shadowOf(it).nextStartedActivity }

    /** Signs in from the launch screen as a user does; returns the intent of the screen it opens. */
    fun signIn(): Intent {
        val splash = start(SplashScreen::class.java).get()
        splash.findViewById<View>(R.id.signin_zoho_btn).performClick()
        idle(300)
        // Robolectric's build is a test build, so the root check warns first: the user continues.
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(AlertDialog.BUTTON_POSITIVE)?.performClick()
        idle(3000)
        return nextStarted(splash) ?: error("sign-in opened no screen")
    }

    fun signedInUser(): ZOHOUser? = ZOHOUser.getZOHOUser()

    /** Every visible text under the view, in order. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
    }
}
