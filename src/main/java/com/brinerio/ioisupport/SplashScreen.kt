/*
 * Runs the launch screen: it either shows sign-in buttons, resumes loading for an already
 * logged-in user, or passes an incoming link to a deep-link handler. onCreate sets the language,
 * inflates the layout and registers three observers on SplashViewModel. It then either calls
 * initializeDeepLinkingUtil when the intent carries data, or waits 300 ms and starts
 * viewModel.doInitialProcess, the account chooser or the sign-in buttons. Both sign-in buttons
 * choose a server setup and call showAccountChooser; when zohoUser emits, onLoginSuccess picks the
 * next screen and loadNextScreen opens it and finishes this one. signIncontainer and
 * progressbarLayout are shared by all these paths, which only switch their visibility.
 */
package com.brinerio.ioisupport

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt
import com.brinerio.ioisupport.viewmodel.SplashViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.CustomProgressBar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCCommonCoroutineCallbackHandling
import com.zoho.creator.ui.base.ZCCustomTextView
import com.zoho.creator.ui.base.common.observerEvent
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.viewmodel.BaseViewModel

import java.util.HashMap
import java.util.Locale

class SplashScreen : ZCBaseActivity() {

    /**
     * Set only in onCreate, when the device locale string starts with "zh". It decides the
     * language code format, whether the second sign-in button and its label show, and the portrait
     * margin of the button container.
     */
    private var isFromChineseUser = false
    /**
     * Assigned in onCreate only after the ViewStub is inflated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var progressbarLayout : RelativeLayout
    /**
     * Also lateinit; the observers, delayed task and click listeners that touch it are all created
     * after it is assigned.
     */
    lateinit var signIncontainer : LinearLayout
    lateinit var viewModel: SplashViewModel

    companion object {
        /**
         * Forwards to ZCBaseUtilKt.initViewModel with no extra handling by default; onCreate calls
         * it with the window's decor view as root, after setContentView.
         */
        fun initViewModel(
            activity: AppCompatActivity,
            viewModel: BaseViewModel,
            rootView: View,
            handling: ZCCommonCoroutineCallbackHandling? = null
        ) {
            ZCBaseUtilKt.initViewModel(activity, viewModel, rootView, handling)
        }
    }

    /**
     * Offline and online mode switches cause no reaction on this screen.
     */
    override fun onToggleOfflineAndOnlineMode(isInOfflineMode: Boolean, isRestoreRequired: Boolean) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and before any layout is inflated, so the
        // views below are created with it.
        if (MobileUtil.isBookingsService()) {
            ZCBaseUtil.setTheme(10, this)
        }
        super.onCreate(savedInstanceState)
        ZOHOCreator.setIsAppMemoryNotCleared(true)
        ZCBaseUtil.setAppStarted(true)
        // ViewModelProviders keeps the same SplashViewModel across recreation of this activity, so
        // a load already started is still visible to the LOADING check further down.
        viewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)
        val intent = intent
        // The night-access count is raised for a MAIN action, or for another action only when it
        // carries the LAUNCHER category; a link intent without that category is not counted.
        if (intent != null) {
            if (Intent.ACTION_MAIN != this.intent.action) {
                val categories = intent.categories
                if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                    MobileUtil.checkAndIncrementCountForAccessingAppInNight(this, false)
                }
            } else {
                MobileUtil.checkAndIncrementCountForAccessingAppInNight(this, false)
            }
        }

        // Reads the system configuration, not this activity's resources, so a language set earlier
        // by changeLang does not change the device locale read here; from API 24 the first entry
        // of the locale list is used.
        val localeObj: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales[0]
        } else {
            Resources.getSystem().configuration.locale
        }
        ZOHOCreator.setDeviceLocale(localeObj)

        // Locale.toString gives forms such as "zh_CN" or "en_US", so any Chinese locale matches
        // the prefix check.
        val languageStr = ZOHOCreator.getDeviceLocale().toString()
        if (languageStr.startsWith("zh")) {
            isFromChineseUser = true
        }
        // Example: a zh_CN device passes "zh_CN" (language plus country), while an en_US device
        // passes only "en".
        if (isFromChineseUser) {
            MobileUtil.changeLang(
                ZOHOCreator.getDeviceLocale().language + "_" + ZOHOCreator.getDeviceLocale().country,
                this
            )
        } else {
            MobileUtil.changeLang(ZOHOCreator.getDeviceLocale().language, this)
        }

        // The content view must exist before initViewModel gets the decor view and before any
        // findViewById below.
        setContentView(R.layout.zoho_box_start_screen)
        initViewModel(this, viewModel, window.decorView)


        val recordDBHelper = ZOHOCreator.getRecordDBHelper()
        // A new RecordsDBHelper replaces the shared one when none is set or all its tables are
        // deleted.
        if (recordDBHelper == null || recordDBHelper.isAllTablesDeleted()) {
            ZOHOCreator.setRecordsDBHelper(RecordsDBHelper(this))
        }

        // The flag defaults to false, so the Play Store referral check runs on each launch until
        // the flag is stored as true.
        if (!getSharedPreferences("CreatorAppPref", Context.MODE_PRIVATE).getBoolean("IS_APP_INVITATION_CHECKED_FROM_PLAYSTORE", false)) {
            AppInviteUtil.checkReferralCodeFromPlaystore(this)
        }
        // The stub is inflated once per onCreate, before the lookups of the sign-in and progress
        // views that follow.
        findViewById<ViewStub>(R.id.zoho_box_start_screen_creator_view_stub).inflate()
        setClickListenerForExtraViewInCreator()
        signIncontainer = findViewById(R.id.signin_container)
        progressbarLayout = findViewById<RelativeLayout>(R.id.relativelayout_splashprogress)
        val progressBar = progressbarLayout.findViewById<CustomProgressBar>(R.id.progressBarSplash)
        if (MobileUtil.isBookingsService()) {
            progressBar.setCustomColor(true)
            progressBar.setProgressColor(ContextCompat.getColor(this, R.color.splash_sign_in_btn_bg_color))
        }
        val signInZohoBtn = findViewById<ZCCustomTextView>(R.id.signin_zoho_btn)
        val signInBaihuiBespBtn = findViewById<ZCCustomTextView>(R.id.signin_baihu_btn)

        // Individual apps show the launcher icon instead of the text view; for bookings service
        // the icon drawable is left as the layout defines it.
        if (ZCBaseUtil.isIndividualMobileCreatorApp(this)) {
            val scale = resources.displayMetrics.density
            val splashTextView = findViewById<ZCCustomTextView>(R.id.splashtextview)
            splashTextView.visibility = View.GONE

            val splashIconImageViewParent = findViewById<LinearLayout>(R.id.splashIconImageViewParent)
            splashIconImageViewParent.visibility = View.VISIBLE

            val logoImageView = findViewById<ImageView>(R.id.splashIconImageView)
            logoImageView.visibility = View.VISIBLE

            if (!MobileUtil.isBookingsService()) {
                logoImageView.setImageDrawable(resources.getDrawable(R.mipmap.ic_launcher))
                logoImageView.adjustViewBounds = true

                // Icon size is kept between 70 and 120 dp; on a density of 2.0 that is 140 to 240
                // pixels.
                var maimumSizePx = (70 * scale).toInt()
                logoImageView.minimumHeight = maimumSizePx
                logoImageView.minimumWidth = maimumSizePx

                maimumSizePx = (120 * scale).toInt()
                logoImageView.maxHeight = maimumSizePx
                logoImageView.maxWidth = maimumSizePx
            }
            splashTextView.text = ZOHOCreator.getAppDisplayName()
        }
        // The loader starts hidden; the screenResource observer shows or hides the sign-in area
        // later.
        progressbarLayout.visibility = View.GONE

        // On API 21 and above each button's existing background is wrapped in a ripple.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            signInZohoBtn.background = ZCBaseUtil.getRippleDrawable(signInZohoBtn.background)
            signInBaihuiBespBtn.background = ZCBaseUtil.getRippleDrawable(signInBaihuiBespBtn.background)
        }
        // In the full OAuth flow a zh user gets the second sign-in button with its label, and the
        // first button becomes a flat text button with the global server label, no background and
        // no elevation.
        if (MobileUtil.IS_COMPLETE_OAUTH_FLOW) {
            if (isFromChineseUser) {
                val signInUsingTextView = findViewById<ZCCustomTextView>(R.id.signin_using_textview)
                signInUsingTextView.visibility = View.VISIBLE
                signInBaihuiBespBtn.visibility = View.VISIBLE
                signInZohoBtn.text = resources.getString(R.string.loginscreen_label_globalserver)
                signInZohoBtn.background = null
                signInZohoBtn.setTextColor(ContextCompat.getColor(this, R.color.splash_sign_in_btn_bg_color))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    signInZohoBtn.elevation = 0f
                }
            }
            // Uses the system configuration here; later changes arrive through
            // onConfigurationChanged.
            handleSignInLayoutOrientation(Resources.getSystem().configuration)
        }

        // While loading, the sign-in area is hidden; for any other status it shows only if no user
        // is logged in.
        viewModel.screenResource.observe(this, Observer {
            showOrHideLoader(it.status == ResourceStatus.LOADING)
        })

        viewModel.oAuthErrorCode.observe(this, Observer {
            handleOAuthError(it)
        })

        // onLoginSuccess runs when zohoUser emits; loadNextScreen later reads the same user again
        // with peekContent.
        viewModel.zohoUser.observerEvent(this) {
            onLoginSuccess()
        }

        // With link data the button listeners and the delayed start are skipped, but the observers
        // above are already registered and still react.
        if (this.intent.data != null) {
            initializeDeepLinkingUtil(this.intent.data, this.intent)
            return
        }

        signInZohoBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The rooted-device check runs only for a real view and when the check is
                // required; the sign-in stops if the alert is shown.
                if (v != null && MobileUtil.checkDeviceRootedIfRequired(this@SplashScreen)) {
                    if (MobileUtil.showAlertDialogForRootedDevice(this@SplashScreen, this)) {
                        return
                    }
                }

                // The last three calls switch to the non-CN setup before the chooser opens; the
                // second button makes them with true.
                ZOHOCreator.setOAuthImplementationEnabled(true)
                CreatorOAuthUtil.getOAuthProvider().changeToCNSetup(application, false)
                MobileUtil.toggleAppBaihuiPreference(application, false)
                ZOHOCreator.toggleCreatorDomainForCNServer(false)
                this@SplashScreen.showAccountChooser()
            }

        })

        // Same steps as the first button, but with the CN setup and Baihui preference switched on.
        signInBaihuiBespBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (v != null && MobileUtil.checkDeviceRootedIfRequired(this@SplashScreen)) {
                    if (MobileUtil.showAlertDialogForRootedDevice(this@SplashScreen, this)) {
                        return
                    }
                }

                ZOHOCreator.setOAuthImplementationEnabled(true)
                CreatorOAuthUtil.getOAuthProvider().changeToCNSetup(application, true)
                MobileUtil.toggleAppBaihuiPreference(application, true)
                ZOHOCreator.toggleCreatorDomainForCNServer(true)
                this@SplashScreen.showAccountChooser()
            }

        })

        MobileUtil.checkAndNotifyMultiWindowModePref(this, false)

        // If the view model is already loading, for example after the activity was recreated, only
        // the sign-in area is hidden and no second load is started.
        if (viewModel.screenResource.value?.status == ResourceStatus.LOADING) {
            showOrHideLoader(true)
        } else {
            // After 300 ms: a logged-in user either gets the account chooser or a new load;
            // otherwise the sign-in buttons are shown.
            Handler().postDelayed({
                if (ZOHOUser.isUserLoggedIn()) {
                    // Example: a logged-in user of the general app, in the full OAuth flow with
                    // OAuth enabled, whom the provider does not report as signed in, is sent to
                    // the account chooser instead of loading.
                    if (!ZCBaseUtil.isIndividualMobileCreatorApp(this) && MobileUtil.IS_COMPLETE_OAUTH_FLOW
                        && ZOHOCreator.getOAuthImplementationEnabled() && !CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(this)) {
                        showAccountChooser()
                    } else {
                        // The properties name the progress and network-error layouts of this
                        // screen, retry by running doInitialProcess again, and finish the activity
                        // if error reporting is cancelled.
                        val properties = viewModel.asyncProperties {
                            this.progressbarId = R.id.relativelayout_splashprogress
                            this.networkErrorId = R.id.relativeLayoutneterrorsplash
                            this.retryFun = { viewModel.doInitialProcess(this) }
                            this.finishActivityWhileCancelingErrorReporting = true
                        }
                        signIncontainer.visibility = View.GONE
                        viewModel.doInitialProcess(properties)
                    }
                } else {
                    signIncontainer.visibility = View.VISIBLE
                }
            }, 300)

        }
    }

    /**
     * Opens nextScreenClass as the root of a new task and finishes this screen, except in the two
     * early-return cases below.
     */
    private fun loadNextScreen(nextScreenClass: Class<*>) {
        MobileUtil.setIsFromSplash(true)
        // With the automation provider and no user in the event, the screen shows an error, clears
        // automation preferences and stays on sign-in.
        if (viewModel.zohoUser.value?.peekContent() == null && CreatorOAuthUtil.getOAuthProvider() is AutomationOAuthProvider) {
            Toast.makeText(this, resources.getString(R.string.commonerror_erroroccured), Toast.LENGTH_SHORT).show()
            MobileUtilNew.clearAutomationPreference(this)
            signIncontainer.visibility = View.VISIBLE
            return
        }
        // With OAuth enabled and no logged-in user, the screen just finishes without opening
        // anything.
        if (ZOHOCreator.getOAuthImplementationEnabled() && !ZOHOUser.isUserLoggedIn()) {
            finish()
            return
        }
        CreatorJAnalyticsUtil.setUserInstanceOnlyIfAlreadySet(this, viewModel.zohoUser.value?.peekContent())
        // CLEAR_TASK with NEW_TASK makes the next screen the only activity in its task, so Back
        // does not return here.
        val intent = Intent(this, nextScreenClass).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle().apply {
                // The user parcelable may be null when the event holds no user.
                putParcelable("ZOHOUSER", viewModel.zohoUser.value?.peekContent())
            }
            putExtras(bundle)

            // Only a string key travels in the intent; the exception itself is kept by ZCBaseUtil
            // under that key, which is the current time in milliseconds.
            if (viewModel.exceptionToHandle != null) {
                val key = System.currentTimeMillis().toString()
                ZCBaseUtil.setUserObject(key, viewModel.exceptionToHandle!!)
                putExtra("ExceptionToHandle", key)
            }

            // Bookings service and individual apps also get the individual-app error message and
            // the ISCACHED flag.
            if (MobileUtil.isBookingsService() || ZCBaseUtil.isIndividualMobileCreatorApp(this@SplashScreen)) {
                putExtra("ERROR_MESSAGE_INDIVIDUAL_APP", viewModel.errorMessageForIndividualApp)
                putExtra("ISCACHED", true)
            }

            if (MobileUtil.isBookingsService()) {
                putExtra("isBookingsAppLoadedFromCache", viewModel.isBookingsAppLoadedFromCache)
                putExtra("isBookingsAccountErrorOccurred", viewModel.isBookingsAccountErrorOccurred)
            }

            // Work apps receive the single-app and no-app results of the view model and a flag
            // that the app list was fetched.
            if(MobileUtil.isWorkApp()){
                putExtra("isSingleCreatorWorkApp", viewModel.isSingleCreatorWorkAppFlow)
                putExtra("isNoCreatorWorkAppInstalled", viewModel.isNoCreatorWorkAppInstalled)
                putExtra("isAppListFetched", true)
            }
        }
        startActivity(intent)
        // The download service is restarted for every target except the login screen.
        if (nextScreenClass != ZohoCreatorLogin::class.java) {
            MobileUtil.restartServiceFroDownload(this, false, false)
        }
        finish()
    }


    /**
     * Android calls this only for configuration changes the activity handles itself; the sign-in
     * layout is then recomputed for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        handleSignInLayoutOrientation(newConfig)
    }

    /**
     * Does nothing outside the full OAuth flow. Margins depend first on the orientation, then on
     * whether the screen is wider than tall.
     */
    private fun handleSignInLayoutOrientation(config: Configuration) {
        if (MobileUtil.IS_COMPLETE_OAUTH_FLOW) {
            val iconImageViewContainerLayoutParam = findViewById<RelativeLayout>(R.id.splashIconImageviewContainer).layoutParams as RelativeLayout.LayoutParams
            val singInBtnContainerLayoutParam = findViewById<LinearLayout>(R.id.signin_btn_container).layoutParams as LinearLayout.LayoutParams
            val zohoSignInTextViewLayoutParam = findViewById<ZCCustomTextView>(R.id.signin_zoho_btn).layoutParams as ViewGroup.MarginLayoutParams

            val orientation = config.orientation
            // Landscape: icon container bottom margin 90 dp, button container 30 dp. Any
            // orientation other than landscape or portrait leaves both margins as they were.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                iconImageViewContainerLayoutParam.bottomMargin = ZCBaseUtil.dp2px(90, this)
                singInBtnContainerLayoutParam.bottomMargin = ZCBaseUtil.dp2px(30, this)
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                iconImageViewContainerLayoutParam.bottomMargin = 0

                // The outer check already holds here, so the choice rests on isFromChineseUser: 50
                // dp for other users, 35 dp for zh users.
                if (MobileUtil.IS_COMPLETE_OAUTH_FLOW && !isFromChineseUser) {
                    singInBtnContainerLayoutParam.bottomMargin = ZCBaseUtil.dp2px(50, this)
                } else {
                    singInBtnContainerLayoutParam.bottomMargin = ZCBaseUtil.dp2px(35, this)
                }
            }

            val scale = resources.displayMetrics.density

            val screenWidth = resources.displayMetrics.widthPixels.toFloat()
            val screenHeight = resources.displayMetrics.heightPixels.toFloat()

            val buttonBaihuiContainer = findViewById<LinearLayout>(R.id.sign_in_zoho_baihui_container)
            // Example: a 1920 by 1080 pixel screen puts the two buttons side by side with a 15 dp
            // start margin; a taller screen stacks them with a 10 dp top and 3 dp start margin.
            if (screenWidth > screenHeight) {
                val leftMargin = (15 * scale).toInt()
                zohoSignInTextViewLayoutParam.topMargin = 0
                zohoSignInTextViewLayoutParam.leftMargin = leftMargin
                // marginStart exists from API 17, so older versions get only leftMargin.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    zohoSignInTextViewLayoutParam.marginStart = leftMargin
                }
                buttonBaihuiContainer.orientation = LinearLayout.HORIZONTAL
            } else {
                val topMargin = (10 * scale).toInt()
                val leftMargin = (3 * scale).toInt()
                zohoSignInTextViewLayoutParam.topMargin = topMargin
                zohoSignInTextViewLayoutParam.leftMargin = leftMargin
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    zohoSignInTextViewLayoutParam.marginStart = leftMargin
                }
                buttonBaihuiContainer.orientation = LinearLayout.VERTICAL
            }
        }
    }

    override fun onResume() {
        // The extra is put on the intent before super.onResume runs.
        getIntent().putExtra("IS_SHAKE_FEEDBACK_DISABLED", true)
        super.onResume()
    }

    /**
     * When this screen is not the task root and a user is logged in, the splash view is hidden and
     * the deep-link progress layout is used instead of the splash loader.
     */
    private fun initializeDeepLinkingUtil(data: Uri?, incomingIntent: Intent) {
        if (!this@SplashScreen.isTaskRoot && ZOHOUser.isUserLoggedIn()) {
            findViewById<RelativeLayout>(R.id.splashscreen).visibility = View.GONE
        }
        val deepLinkingUtil = object : DeepLinkingUtil(this@SplashScreen) {
            override fun getProgressBarId(): Int {
                return if (!this@SplashScreen.isTaskRoot && ZOHOUser.isUserLoggedIn())
                    R.id.deeplinking_progressbar_layout
                else
                    progressbarLayout.id
            }

            override fun getRequestCodeToLoadSection(): Int {
                // Both this screen and the link handler use -1 as the request code for loading a
                // section.
                return -1
            }

            override fun getReloadPageId(): Int {
                return R.id.deeplinking_networkerror_layout
            }

            override fun isShowCrouton(): Boolean {
                return true
            }

            // Left empty: this screen builds no section UI from a loaded link.
            override fun buildUI(zcApplication: ZCApplication, zcSections: List<ZCSection>) {}

            // Opens the login screen with the given bundle as the only activity in a new task,
            // without animation, finishes this screen and reports the redirect as handled.
            override fun handleReDirectionToLoginScreen(bundle: Bundle): Boolean {
                val intent = Intent(this@SplashScreen, ZohoCreatorLogin::class.java).apply {
                    addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    putExtras(bundle)
                }

                this@SplashScreen.startActivity(intent)
                this@SplashScreen.finish()
                this@SplashScreen.overridePendingTransition(0, 0)
                return true
            }

            // Returning false leaves unsupported links to DeepLinkingUtil itself.
            override fun handleReDirectionForUnsupportedLink(): Boolean {
                return false;
            }
        }
        // Errors are shown in an alert, and cancelling error reporting finishes this activity.
        deepLinkingUtil.setShowAlertDialogForErrorOccurredCase(true)
        deepLinkingUtil.setFinishActivityWhileCancelingErrorRepoting(true)
        deepLinkingUtil.loadURL(this, data, incomingIntent)
    }


    /**
     * The bottom view is always made visible. On success it either starts a load, in the full
     * OAuth flow when "Is_Automation" is "true", or restarts this screen in a new task. In the
     * full OAuth flow any other value does nothing.
     */
    private fun setClickListenerForExtraViewInCreator() {
        findViewById<View>(R.id.bottomExtraViewForTesting).apply {
            visibility = View.VISIBLE
            setOnClickListener(AutomationUtil.getDomainSwitchViewClickListener(this@SplashScreen, object : AutomationUtil.Callback {
                override fun onCancel() {
                }

                override fun onConfiguredSuccessfully(configuredData: HashMap<String, String>?) {
                    if (MobileUtil.IS_COMPLETE_OAUTH_FLOW) {
                        if (configuredData?.get("Is_Automation") == "true") {
                            signIncontainer.visibility = View.GONE
                            val properties = viewModel.asyncProperties {
                                this.progressbarId = R.id.relativelayout_splashprogress
                                this.networkErrorId = R.id.relativeLayoutneterrorsplash
                                this.retryFun = { viewModel.doInitialProcess(this) }
                                this.finishActivityWhileCancelingErrorReporting = true
                            }
                            viewModel.doInitialProcess(properties)
                        }
                    } else {
                        val intent = Intent(this@SplashScreen, SplashScreen::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    }
                }
            }))
        }
    }


    /**
     * Hides the sign-in area while loading; otherwise shows it only when no user is logged in. The
     * progress layout itself is not touched here.
     */
    private fun showOrHideLoader(isShow: Boolean) {
        if (isShow) {
            signIncontainer.visibility = View.GONE
        } else {
            signIncontainer.visibility = if (!ZOHOUser.isUserLoggedIn()) View.VISIBLE else View.GONE
        }
    }

    /**
     * USER_CANCELLED finishes the screen for individual apps that are not bookings service, or
     * when the provider already reports a signed-in user. AUTHTOKEN_INVALIDATED reopens the
     * account chooser unless the screen is finishing. Any other code goes to
     * MobileUtil.handleOAuthError.
     */
    private fun handleOAuthError(oAuthErrorCode: CreatorOAuthProvider.OAuthErrorCode) {
        if (CreatorOAuthProvider.OAuthErrorCode.USER_CANCELLED == oAuthErrorCode) {
            if (!MobileUtil.isBookingsService() && ZCBaseUtil.isIndividualMobileCreatorApp(this@SplashScreen)) {
                finish()
            }
            if (CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(this@SplashScreen)) {
                finish()
            }
        } else if (CreatorOAuthProvider.OAuthErrorCode.AUTHTOKEN_INVALIDATED == oAuthErrorCode) {
            if (this.isFinishing) {
                return
            }
            showAccountChooser()
        } else {
            MobileUtil.handleOAuthError(this, oAuthErrorCode)
        }
    }

    /**
     * Does nothing once the screen is finishing. The token callback comes from
     * viewModel.getOAuthTokenCallback with these properties, so loading after account selection
     * uses this screen's progress and error layouts and shows croutons.
     */
    fun showAccountChooser() {
        if (this.isFinishing) {
            return
        }
        signIncontainer.setVisibility(View.VISIBLE)
        progressbarLayout.setVisibility(View.GONE)
        val properties = viewModel.asyncProperties {
            showCrouton = true
            progressbarId = R.id.relativelayout_splashprogress
            networkErrorId = R.id.relativeLayoutneterrorsplash
            retryFun = { viewModel.doInitialProcess(this) }
            finishActivityWhileCancelingErrorReporting = true
        }

        // The account of a signed-in user that is still moving to OAuth, if any.
        val presentEmailAddress: String? = ZOHOUser.getZohoUserObjectForMigration()?.getEmailAddresses()?.firstOrNull()
        CreatorOAuthUtil.getOAuthProvider().presentAccountChooser(
            this@SplashScreen,
            viewModel.getOAuthTokenCallback(properties),
            presentEmailAddress
        )

    }

    /**
     * Example: an individual bookings app with an account error goes to the login screen; a work
     * app in the single-app flow goes to the application dashboard; every other non-individual app
     * goes to the Creator dashboard.
     */
    private fun onLoginSuccess() {
        if (ZCBaseUtil.isIndividualMobileCreatorApp(this@SplashScreen)) {
            if (MobileUtil.isBookingsService() && viewModel.isBookingsAccountErrorOccurred) {
                loadNextScreen(ZohoCreatorLogin::class.java)
            } else {
                loadNextScreen(ApplicationDashboardActivityKt::class.java)
            }
        } else {
            if (MobileUtil.isWorkApp() && viewModel.isSingleCreatorWorkAppFlow) {
                loadNextScreen(ApplicationDashboardActivityKt::class.java)
            } else {
                loadNextScreen(ZohoCreatorDashBoardActivity::class.java)
            }
        }
    }
}
