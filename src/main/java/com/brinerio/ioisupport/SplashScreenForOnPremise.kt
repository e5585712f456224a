/*
 * Runs the entry screen where a user types a server address with autocomplete suggestions, then
 * hands off to login and app loading. onCreate wires the field, proceed button, popup and layout
 * transitions. Proceed normalizes the typed address and launches fetchPortalDetailsInBackground on
 * mainThreadCoroutineScope, while logged-in users and deep links skip the input and go to the
 * loader and doInitialTasks. Suggestions come from filterTempSuggestionList, which refills
 * tempPortalURLSuggestions in place from previouslyAccessedUrlList and fixed domain lists, and
 * showPopupWindowIfRequired shows or refreshes a popup bound to that same list. A deep link's
 * details are kept in deepLinkingBundle and read later by startNextActivityForNormalApp or
 * startNextActivityForPortal to pick the next screen.
 */
package com.brinerio.ioisupport

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt
import com.brinerio.ioisupport.viewmodel.SplashForAppWithServerUrlViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.ZCTheme
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.CustomLinearLayout
import com.zoho.creator.ui.base.CustomProgressBar
import com.zoho.creator.ui.base.FontIconDrawable
import com.zoho.creator.ui.base.SoftKeyboardHandledLinearLayout
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.report.base.DetailViewListActivity

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.HttpsURLConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Hosts both the address-entry state and the loading state in one layout; which one is visible
 * depends on login state, deep links and the outcome of the background fetches.
 */
class SplashScreenForOnPremise : ZCBaseActivity()
{
    /**
     * Shared with the background work; startNextActivityForPortal reads zohoUser,
     * isNetworkErrorOccurredInSectionListFetch and errorMessageForIndividualApp from it.
     */
    lateinit var viewModel: SplashForAppWithServerUrlViewModel
    /**
     * Every launch in this class runs on the main dispatcher; the scope is cancelled in
     * onBackPressed and onDestroy, after which coroutines launched on it no longer run, so pending
     * fetches stop with the screen.
     */
    private val mainThreadCoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Pixels per dp, read in onCreate; converts dp sizes such as the 160 dp logo height and the
     * 150 dp layout threshold into pixels.
     */
    private var deviceDensity = 1f
    /**
     * Semi-transparent white used for the proceed text while the field is empty and the button is
     * disabled.
     */
    private val proceedBtnDisableColor = Color.parseColor("#99FFFFFF")
    /**
     * Background of the logo area and the status bar in the input state; changeViewToLoaderScreen
     * swaps it for white and changeViewBackToInputScreen restores it.
     */
    private val onPremiseIconInitialColor = Color.parseColor("#F7F9FA")
    private lateinit var editText :EditText
    private lateinit var inputContainerLayout: SoftKeyboardHandledLinearLayout
    private lateinit var logoImageViewLayout: LinearLayout
    lateinit var screenProgressBar: RelativeLayout
    private lateinit var proceedBtn: MaterialButton
    private lateinit var btnProgressBar: CustomProgressBar
    lateinit var editTextLayout: TextInputLayout
    /**
     * Set only by the deep-link redirect to login; when non-null, the start-next-activity methods
     * use it to open a specific component and copy its extras forward.
     */
    private var deepLinkingBundle: Bundle? = null

    /**
     * Server URLs already visited, loaded once from the record database in onCreate; being a set,
     * duplicates from the database collapse into one suggestion.
     */
    val previouslyAccessedUrlList : MutableSet<String> = mutableSetOf()
    /**
     * Endings offered after the last dot of an ordinary address.
     */
    private val  generalTopLevelDomainUrlSuggestions = ArrayList <String>()
    private val zohoCreatorDomainPatternSuggestions = ArrayList <String>()
    /**
     * Endings offered after the second dot once a creator host pattern is already typed.
     */
    private val zohoCreatorTopLevelDomainSuggestions  = ArrayList<String>()
    /**
     * Current suggestions, cleared and refilled in place by filterTempSuggestionList; the popup's
     * ArrayAdapter is built on this same list object, so notifyDataSetChanged is enough to refresh
     * an open popup.
     */
    private val tempPortalURLSuggestions = ArrayList<String>()
    /**
     * The popup now shown, if any; it and popupWindowListView are replaced together in
     * showPopupWindow, and the popup is dismissed on focus loss, keyboard hide and destroy.
     */
    private var currentPopupWindow: PopupWindow?=null
    private var popupWindowListView: ListView? = null

    /**
     * Fills the constant suggestion lists at construction, before onCreate can trigger any
     * filtering; the order within each list is the order in which matches appear in the popup.
     */
    init {
        generalTopLevelDomainUrlSuggestions.add(".com")
        generalTopLevelDomainUrlSuggestions.add(".in")
        generalTopLevelDomainUrlSuggestions.add(".eu")
        generalTopLevelDomainUrlSuggestions.add(".cn")
        generalTopLevelDomainUrlSuggestions.add(".org")
        generalTopLevelDomainUrlSuggestions.add(".net")
        generalTopLevelDomainUrlSuggestions.add(".edu")
        generalTopLevelDomainUrlSuggestions.add(".gov")

        zohoCreatorTopLevelDomainSuggestions.add(".com")
        zohoCreatorTopLevelDomainSuggestions.add(".in")
        zohoCreatorTopLevelDomainSuggestions.add(".eu")
        zohoCreatorTopLevelDomainSuggestions.add(".com.cn")
        zohoCreatorTopLevelDomainSuggestions.add(".com.au")

        zohoCreatorDomainPatternSuggestions.add(".zohocreatorportal.")
        zohoCreatorDomainPatternSuggestions.add(".zohocreator.")
    }

    /**
     * Sets up the screen and picks the start path: a deep link in the intent goes to
     * initializeDeeplinkingUtil and returns early, a logged-in user goes straight to the loader,
     * and otherwise the field is prefilled from an intent extra or stored preferences.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen_for_on_premise)

        // Scoped to this activity, so the view model outlives configuration-driven recreation and
        // keeps the fetched state.
        viewModel = ViewModelProvider(this).get(SplashForAppWithServerUrlViewModel::class.java)

        ZOHOCreator.setIsAppMemoryNotCleared(true)
        ZCBaseUtil.setAppStarted(true)

        ZCreatorApplication.delegate.enableDeepLinkingIntentFilter()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.statusBarColor = onPremiseIconInitialColor
        }

        // A fresh RecordsDBHelper is installed when none exists or its tables were deleted,
        // because the accessed-URL lookup just below reads through it.
        if(ZOHOCreator.getRecordDBHelper() == null || ZOHOCreator.getRecordDBHelper()!!.isAllTablesDeleted())
        {
            ZOHOCreator.setRecordsDBHelper(RecordsDBHelper(this))
        }

        deviceDensity = resources.displayMetrics.density
        // If the helper or its query yields null, the suggestion history simply stays empty.
        ZOHOCreator.getRecordDBHelper()?.getAllAccessedServerUrls()?.let {
            previouslyAccessedUrlList.addAll(it)
        }

        editText = findViewById(R.id.splash_onPremise_Input_EditText)
        logoImageViewLayout = findViewById(R.id.splash_onPremise_Launcher_Icon_Layout)
        inputContainerLayout = findViewById(R.id.splash_onPremise_Input_Container_Layout)
        screenProgressBar = findViewById(R.id.splash_onPremise_Screen_ProgressBar)
        editTextLayout = findViewById(R.id.splash_onPremise_Input_EditText_Layout)
        proceedBtn = findViewById(R.id.splash_onPremise_Proceed_Btn)
        btnProgressBar = findViewById(R.id.splash_onPremise_Btn_ProgressBar)
        btnProgressBar.setZCAppSpecificProgressBar(false)
        // Tints the spinner inside the proceed button white so it stays visible on the button's
        // tinted background.
        btnProgressBar.indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)

        // CHANGING transitions animate layout shifts, such as the keyboard resizing the screen,
        // instead of letting views jump.
        findViewById<ScrollView>(R.id.splash_onPremise_Parent_ScrollView).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        findViewById<LinearLayout>(R.id.splash_onPremise_Launcher_Icon_Layout).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        findViewById<RelativeLayout>(R.id.splash_onPremise_ScrollView_ChildLayout).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        findViewById<RelativeLayout>(R.id.splash_onPremise_ScrollView_ChildLayout)
            .layoutTransition.addTransitionListener(object : LayoutTransition.TransitionListener{
                override fun startTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {

                }

                // After a layout change finishes animating, suggestions are brought back for the
                // focused field while the keyboard is up, for example when the popup was dismissed
                // during the change; an already open popup only has its list refreshed.
                override fun endTransition(transition: LayoutTransition?, container: ViewGroup?, view: View?, transitionType: Int) {
                    if (editText.hasFocus() && inputContainerLayout.getKeyboardState())
                    {
                        showPopupWindowIfRequired(editText.text.toString())
                    }
                }
            })

        inputContainerLayout.setOnSoftKeyboardVisibilityChangeListener(object : SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener{
            override fun onSoftKeyboardShow() {

            }

            // Suggestions are offered only while typing, so hiding the keyboard closes them;
            // endTransition above can reopen them when the layout settles with the keyboard up.
            override fun onSoftKeyboardHide() {
                currentPopupWindow?.dismiss()
            }
        })

        // A single empty state set matches every state, so the button keeps the same tint whether
        // enabled or disabled; enablement shows only through the text colour.
        val colorStates = arrayOf( intArrayOf())
        val colors = intArrayOf(Color.parseColor("#0879B8"))
        val proceedBtnEnabledColor = ColorStateList(colorStates, colors)
        proceedBtn.backgroundTintList = proceedBtnEnabledColor

        // Clear icon drawn on the right of the field only while it has text; the text watcher
        // attaches it and the touch listener hit-tests it.
        val editTextClearIconDrawable = FontIconDrawable(this, getString(R.string.icon_close), 14, Color.BLACK)
        editText.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus)
                {
                    currentPopupWindow?.dismiss()
                }
            }
        }

        // Focus is cleared on every editor action, which also dismisses the popup through the
        // focus listener; only IME_ACTION_GO submits and consumes the event.
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                v.clearFocus()
                if (actionId == EditorInfo.IME_ACTION_GO)
                {
                    proceedBtn.callOnClick()
                    return true
                }
                return false
            }
        })

        // Treats a touch release over the right compound drawable as a tap on the clear icon.
        editText.setOnTouchListener(object : View.OnTouchListener{
            private val DRAWABLE_RIGHT = 2
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean
            {
                if (event.action == MotionEvent.ACTION_UP)
                {
                    // Index 2 of compoundDrawables is the right drawable, which is null while the
                    // field is empty, so taps on an empty field fall through to normal handling.
                    if (editText.compoundDrawables[DRAWABLE_RIGHT] != null)
                    {
                        if (event.x >= editText.right - editText.compoundDrawables[DRAWABLE_RIGHT].bounds.width())
                        {
                            // Clearing is allowed only for a logged-out user and also wipes stored
                            // customer portal data; the touch is consumed either way, even when
                            // logged in and nothing is cleared.
                            val isUserLoggedIn = ZOHOUser.isUserLoggedIn()
                            if (!isUserLoggedIn)
                            {
                                editText.setText("")
                                CustomerPortalUtil.clearCustomerPortalStoredData(this@SplashScreenForOnPremise)
                                CustomerPortalUtil.resetPortalDetailsInZohoCreator()
                            }
                            return true
                        }
                    }
                }
                return false
            }
        })

        editText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs on every edit, including programmatic setText calls, so prefilling or picking a
            // suggestion also updates the icon, button state and popup.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int)
            {
                if (s.isEmpty())
                {
                    editText.setCompoundDrawables(null, null, null, null)
                    proceedBtn.isEnabled = false
                    proceedBtn.setTextColor(proceedBtnDisableColor)
                }
                else
                {
                    editText.setCompoundDrawablesWithIntrinsicBounds(null,null, editTextClearIconDrawable, null)
                    proceedBtn.isEnabled = true
                    proceedBtn.setTextColor(Color.WHITE)
                }
                showPopupWindowIfRequired(s.toString())
            }
        })

        // Normalizes the typed address and starts the portal lookup; Go on the keyboard, an
        // intent's mobile app id and deep-link redirects all reach this same path through
        // callOnClick.
        proceedBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?)
            {
                editTextLayout.error = ""
                // The trimmed text is written back so the field shows exactly what is submitted;
                // this also re-runs the text watcher and the suggestion filter.
                var serverURL = editText.text.trim().toString()
                editText.setText(serverURL)
                editText.setSelection(editText.text.length)

                // Without a network the error is shown on the field layout and nothing is fetched;
                // the error was reset above so a stale message does not linger after a retry.
                if (!ZCBaseUtil.isNetworkAvailable(this@SplashScreenForOnPremise))
                {
                    editTextLayout.error = getString(R.string.commonerror_nonetwork)
                    return
                }

                if (!serverURL.startsWith("http://") &&
                    !serverURL.startsWith("https://") &&
                    !serverURL.startsWith("zohocreator_local:"))
                {
                    serverURL = ZOHOCreator.getPrefix() + "://" + serverURL
                }

                if(serverURL.endsWith("/"))
                {
                    serverURL = serverURL.substring(0, serverURL.length - 1)
                }
                fetchPortalDetails(serverURL)
            }
        })

        // Tapping the empty background hides the keyboard and clears focus, which in turn
        // dismisses the popup through the focus listener.
        findViewById<RelativeLayout>(R.id.splash_onPremise_ScrollView_ChildLayout)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?)
                {
                    if (currentFocus != null)
                    {
                        val inputMethodManager = application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                        currentFocus?.clearFocus()
                    }
                }
            })

        // Done before any start path so both the loader and input states begin from a layout that
        // fits the screen height.
        doLayoutModificationBasedOnDeviceHeight()

        // A deep link takes over the start flow entirely; the early return also skips the testing
        // view setup below.
        if (intent?.data != null)
        {
            val uri = intent.data
            initializeDeeplinkingUtil(uri!!, intent)
            return
        }

        if (ZOHOUser.isUserLoggedIn())
        {
            changeViewToLoaderScreenAndDoNormalTask()
        }
        else
        {
            // With a mobile app id passed in, the field is filled and submitted at once; otherwise
            // the stored value is only prefilled, and in both cases the cursor goes to the start.
            val mobileAppId = intent?.getStringExtra("CUSTOMERPORTALMOBILEAPPID")
            if (mobileAppId.isNullOrEmpty())
            {
                editText.setText(getInitialServerValue())
            }
            else
            {
                editText.setText(mobileAppId)
                proceedBtn.callOnClick()
            }
            editText.setSelection(0)
        }

        // Testing hook: the extra view is made visible and opens a domain switch; on success the
        // URL saved under Creator_URL is fetched directly, and nothing happens when none is
        // stored.
        val bottomExtraView = findViewById<View>(R.id.bottomExtraViewForTesting)
        bottomExtraView.visibility = View.VISIBLE
        bottomExtraView.setOnClickListener(AutomationUtil.getDomainSwitchViewClickListener(this,
            object : AutomationUtil.Callback{

            override fun onConfiguredSuccessfully(domainData: HashMap<String, String>)
            {
                val pref = getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE)
                val creatorURL = pref.getString("Creator_URL", null)
                if (creatorURL != null)
                {
                    fetchOnPremiseClientDetails(creatorURL)
                }
            }

            override fun onCancel() {

            }
        }))
    }

    /**
     * Used when the user is already logged in; passes false for forceUserFetch, unlike the login
     * callback, which passes true.
     */
    private fun changeViewToLoaderScreenAndDoNormalTask()
    {
        changeViewToLoaderScreen()
        doInitialTasks(false)
    }

    /**
     * Switches to the loading state: hides the input, collapses the logo area to its content,
     * centers it vertically, whitens the status bar and shows the full-screen progress bar.
     */
    fun changeViewToLoaderScreen()
    {
        inputContainerLayout.visibility = View.GONE
        logoImageViewLayout.minimumHeight = 0
        logoImageViewLayout.background = null
        val imageLayoutParams = logoImageViewLayout.layoutParams as RelativeLayout.LayoutParams
        imageLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            this.window.statusBarColor = Color.WHITE
        }
        screenProgressBar.visibility = View.VISIBLE
    }

    /**
     * Reverses changeViewToLoaderScreen: restores the input, a 160 dp minimum logo height and its
     * tinted background, the status bar colour, and the proceed button's label and enabled state.
     */
    fun changeViewBackToInputScreen()
    {
        inputContainerLayout.visibility = View.VISIBLE
        logoImageViewLayout.minimumHeight = (160 * deviceDensity).toInt()
        logoImageViewLayout.background = ColorDrawable(onPremiseIconInitialColor)
        val imageLayoutParams = logoImageViewLayout.layoutParams as RelativeLayout.LayoutParams
        imageLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
        // removeRule exists only from API 17; before that, adding the verb with anchor 0 clears
        // it, the same pattern used in doLayoutModificationBasedOnDeviceHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            imageLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL)
        }
        else
        {
            imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            this.window.statusBarColor = onPremiseIconInitialColor
        }
        showOrHideProceedBtnLoader(false)
    }

    /**
     * Chooses between a stacked layout and a centered one: if a quarter of the screen height is
     * under 150 dp, the input goes below the logo and the logo wraps its content; otherwise the
     * input is centered and the logo fills the space above it.
     */
    private fun doLayoutModificationBasedOnDeviceHeight()
    {
        val heightPixels = resources.displayMetrics.heightPixels
        val inputLayoutParams = inputContainerLayout.layoutParams as RelativeLayout.LayoutParams
        val imageLayoutParams = logoImageViewLayout.layoutParams as RelativeLayout.LayoutParams
        // Example: 800 px tall at density 2 gives 200 < 300, so the stacked layout; 1920 px at
        // density 3 gives 480 < 450, which is false, so the centered one.
        if (heightPixels / 4 < 150 * deviceDensity)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                inputLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL)
                imageLayoutParams.removeRule(RelativeLayout.ABOVE)
            }
            else
            {
                inputLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0)
                imageLayoutParams.addRule(RelativeLayout.ABOVE, 0)
            }
            inputLayoutParams.addRule(RelativeLayout.BELOW, R.id.splash_OnPremise_Launcher_Icon)
            imageLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        }
        else
        {
            inputLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            imageLayoutParams.addRule(RelativeLayout.ABOVE, R.id.splash_onPremise_Input_Container_Layout)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                inputLayoutParams.removeRule(RelativeLayout.BELOW)
            }
            else
            {
                inputLayoutParams.addRule(RelativeLayout.BELOW, 0)
            }
            imageLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
        }
        // Reassigning the params makes both views request a new layout with the changed rules.
        logoImageViewLayout.layoutParams = imageLayoutParams
        inputContainerLayout.layoutParams = inputLayoutParams
    }

    /**
     * Shows the invalid-certificate consent for serverURL's host through the process-wide
     * CustomSocketFactory and retries fetchOnPremiseClientDetails only when the positive button is
     * pressed.
     */
    fun showConsentAndRetry(serverURL: String)
    {
        try
        {
            val uri: Uri = Uri.parse(serverURL)
            // The default factory is shared by every HttpsURLConnection in the process, so
            // installing it here affects all later connections; the check keeps an already
            // installed instance.
            if (HttpsURLConnection.getDefaultSSLSocketFactory() !is CustomSocketFactory)
            {
                HttpsURLConnection.setDefaultSSLSocketFactory(CustomSocketFactory())
            }
            val socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory() as CustomSocketFactory
            // serverURL must have a host part, since authority is asserted non-null; only the two
            // checked exceptions below are caught.
            socketFactory.showConsentForInvalidSSLCertificateIfRequired(this, uri.authority!!, object :
                DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                    {
                        fetchOnPremiseClientDetails(serverURL)
                    }
                }
            })
        }
        catch (e: NoSuchAlgorithmException)
        {
            e.printStackTrace()
        }
        catch (e: KeyManagementException)
        {
            e.printStackTrace()
        }
    }

    /**
     * Opens the OAuth account chooser, using as a hint the first email address of the user kept
     * for migration, if there is one.
     */
    fun showLoginScreen()
    {
        val oauthProvider = CreatorOAuthUtil.getOAuthProvider()
        oauthProvider.presentAccountChooser(this, object : CreatorOAuthProvider.OAuthTokenCallback
        {
            // The loader appears once fetching starts; on completion the user is stored in the
            // framework and doInitialTasks runs with true, forcing a user fetch.
            override fun onTokenFetchInitiated() {
                changeViewToLoaderScreen()
            }

            override fun onTokenFetchComplete(tokenData: Bundle?)
            {
                CreatorOAuthUtil.getOAuthProvider().setZohoUserFromUserData(this@SplashScreenForOnPremise.applicationContext)
                doInitialTasks(true)
            }

            // Restores whichever state was showing: only the button spinner if the input was still
            // visible, otherwise the full input screen; the toast with the IAM code is skipped
            // when the user cancelled.
            override fun onTokenFetchFailed(error: CreatorOAuthProvider.OAuthErrorCode)
            {
                if (inputContainerLayout.visibility == View.VISIBLE)
                {
                    showOrHideProceedBtnLoader(false)
                }
                else
                {
                    changeViewBackToInputScreen()
                }


                if(CreatorOAuthProvider.OAuthErrorCode.USER_CANCELLED != error)
                {
                    Toast.makeText(this@SplashScreenForOnPremise, error.getIAMErrorCode(), Toast.LENGTH_LONG).show()
                }
            }
        }, ZOHOUser.getZohoUserObjectForMigration()?.getEmailAddresses()?.firstOrNull())
    }

    /**
     * Cancelling after super stops pending fetches from touching the screen as it closes.
     */
    override fun onBackPressed()
    {
        super.onBackPressed()
        mainThreadCoroutineScope.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        currentPopupWindow?.dismiss()
        mainThreadCoroutineScope.cancel()
    }

    /**
     * When the activity handles the change itself, rotation swaps the height used by the layout
     * choice, so the choice is recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        doLayoutModificationBasedOnDeviceHeight()
    }

    /**
     * Loads the deep link through a DeepLinkingUtil bound to this screen; a logged-in user sees
     * the loader at once. When the link needs a login, the util hands back the app details, which
     * are kept in deepLinkingBundle, and their server URL is submitted through the proceed button
     * as if typed.
     */
    private fun initializeDeeplinkingUtil(uri: Uri, intent: Intent)
    {
        if(ZOHOUser.isUserLoggedIn())
        {
            changeViewToLoaderScreen()
        }
        val deepLinkingUtil = object : DeepLinkingUtil(this@SplashScreenForOnPremise)
        {
            override fun isShowCrouton(): Boolean
            {
                return true
            }

            override fun getProgressBarId(): Int
            {
                // Points the util at the full-screen progress bar so it can drive it while the
                // link loads.
                return screenProgressBar.id
            }

            override fun getReloadPageId(): Int
            {
                return 0
            }

            override fun getRequestCodeToLoadSection(): Int
            {
                return -1
            }

            override fun buildUI(zcApplication: ZCApplication, sectionList: MutableList<ZCSection>)
            {

            }

            override fun handleReDirectionForUnsupportedLink(): Boolean
            {
                return false
            }

            override fun handleReDirectionToLoginScreen(detailsOfApp: Bundle): Boolean
            {
                deepLinkingBundle = detailsOfApp
                editText.setText(detailsOfApp.getString("DEEPLINKING_SERVER_URL"))
                proceedBtn.callOnClick()
                return true
            }
        }
        // Errors are shown as alert dialogs, and cancelling the error report finishes this
        // activity.
        deepLinkingUtil.setShowAlertDialogForErrorOccurredCase(true)
        deepLinkingUtil.setFinishActivityWhileCancelingErrorRepoting(true)
        deepLinkingUtil.loadURL(this@SplashScreenForOnPremise, uri, intent)
    }

    /**
     * While loading, the button is disabled and its label emptied so only the spinner shows inside
     * it; hiding restores the label from resources.
     */
    fun showOrHideProceedBtnLoader(show: Boolean)
    {
        if(show)
        {
            btnProgressBar.visibility = View.VISIBLE
            proceedBtn.isEnabled = false
            proceedBtn.text = ""
        }
        else
        {
            btnProgressBar.visibility = View.GONE
            proceedBtn.isEnabled = true
            proceedBtn.text = resources.getString(R.string.loginscreen_label_proceed)
        }
    }

    /**
     * Runs fetchPortalDetailsInBackground on the main scope, so it stops if the scope has been
     * cancelled.
     */
    private fun fetchPortalDetails(serverURL: String)
    {
        mainThreadCoroutineScope.launch {
            this@SplashScreenForOnPremise.fetchPortalDetailsInBackground(serverURL)
        }
    }

    /**
     * The full-screen progress bar is shown first so it stays up even when control goes through
     * the login screen.
     */
    fun doInitialTasks(forceUserFetch: Boolean)
    {
        screenProgressBar.visibility = View.VISIBLE
        // Under the full OAuth flow, a signed-out user is sent to the account chooser first.
        // doInitialTasksWork then runs from onTokenFetchComplete with forceUserFetch set to true.
        if (MobileUtil.IS_COMPLETE_OAUTH_FLOW && ZOHOCreator.getOAuthImplementationEnabled())
        {
            if(!CreatorOAuthUtil.getOAuthProvider().isUserSignedIn(this))
            {
                showLoginScreen()
                return
            }
        }
        // forceUserFetch is passed through unchanged to doInitialTasksWork.
        mainThreadCoroutineScope.launch {
            this@SplashScreenForOnPremise.doInitialTasksWork(forceUserFetch)
        }
    }
    /**
     * Same launch pattern as fetchPortalDetails; used by the consent retry and the testing domain
     * switch.
     */
    private fun fetchOnPremiseClientDetails(serverURL: String)
    {
        mainThreadCoroutineScope.launch {
            this@SplashScreenForOnPremise.fetchOnPremiseClientDetailsWork(serverURL)
        }
    }

    /**
     * Entry point for suggestions, called on text changes, item picks and layout transitions. It
     * does nothing unless the field is focused, dismisses the popup when the filtered list is
     * empty, refreshes an open popup in place, and otherwise builds a new one.
     */
    private fun showPopupWindowIfRequired(serverURL: String)
    {
        if (!editText.hasFocus())
        {
            return
        }
        filterTempSuggestionList(serverURL)

        if (tempPortalURLSuggestions.isEmpty())
        {
            currentPopupWindow?.dismiss()
            return
        }
        // Local copies let the nullable fields be smart-cast; the rebuild below covers a showing
        // popup whose list view or adapter is missing.
        val popupWindow = currentPopupWindow
        if (popupWindow != null && popupWindow.isShowing)
        {
            val listView = popupWindowListView
            if (listView != null)
            {
                val adapter = listView.adapter
                if (adapter is ArrayAdapter<*>)
                {
                    adapter.notifyDataSetChanged()
                    return
                }
            }
            showPopupWindow(tempPortalURLSuggestions)
        }
        else
        {
            showPopupWindow(tempPortalURLSuggestions)
        }
    }

    /**
     * Builds a new popup anchored just under the text field, dismissing any current one first so
     * only one is ever on screen.
     */
    private fun showPopupWindow(choiceList: List<String>)
    {
        currentPopupWindow?.dismiss()

        val popupWindow = PopupWindow(this)
        val linearLayout = LayoutInflater.from(this).inflate(
            R.layout.portal_splash_server_suggestion_dropdown_layout, null, false
        ) as CustomLinearLayout
        // The dropdown is capped at the screen height divided by 3.5; for a 1920 px screen that is
        // 548 px.
        linearLayout.setMaxHeight((resources.displayMetrics.heightPixels / 3.5).toInt())
        val listView = linearLayout.findViewById<ListView>(R.id.portal_splash_server_suggestion_dropdown_listview)
        listView.adapter = ArrayAdapter(
                this@SplashScreenForOnPremise,
                android.R.layout.simple_spinner_dropdown_item,
                choiceList
            )
        // Picking an item merges it into the typed text with getValueToSetInEditText, moves the
        // cursor to the end and recomputes suggestions, so choosing a host pattern can at once
        // offer its endings.
        listView.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
            {
                val selectedUrlSuggestion = choiceList[position]
                editText.setText(getValueToSetInEditText(editText.text.toString(), selectedUrlSuggestion))
                editText.setSelection(editText.text.length)
                showPopupWindowIfRequired(editText.text.toString())
            }
        }

        // Newer API levels get a rounded white background with a thin grey border and elevation;
        // older ones use a drawable resource.
        if (ZCBaseUtil.IS_ABOVE_LOLLIPOP)
        {
            val gradientDrawable = ZCBaseUtil.getGradientDrawable(Color.WHITE, 0, ZCBaseUtil.dp2px(2, this))
            gradientDrawable.setStroke(1, Color.LTGRAY)
            popupWindow.setBackgroundDrawable(gradientDrawable)
            popupWindow.elevation = ZCBaseUtil.dp2px(6, this).toFloat()
        }
        else
        {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.profile_view_bg))
        }

        popupWindow.contentView = linearLayout
        // Width is the field layout plus 8 dp and x is moved 4 dp left, so the popup overhangs the
        // field by 4 dp on each side; y is the field layout's top plus the EditText height.
        popupWindow.width = (editTextLayout.width + (8 * deviceDensity)).toInt()
        popupWindow.animationStyle = R.style.BaseListPopupAnimation


        val locationOnScreen = IntArray(2)
        editTextLayout.getLocationOnScreen(locationOnScreen)
        val xLocation = (locationOnScreen[0] - (4 * deviceDensity)).toInt()
        val yLocation = locationOnScreen[1]

        popupWindow.showAtLocation(editTextLayout, Gravity.NO_GRAVITY, xLocation, yLocation + editText.height)
        // Stored only after showing, so the fields always describe the popup that is actually on
        // screen.
        popupWindowListView = listView
        currentPopupWindow = popupWindow
    }

    /**
     * Rebuilds tempPortalURLSuggestions for typedString from three sources in order: previously
     * accessed URLs, creator host patterns and domain endings. Matching ignores case, and a
     * candidate is offered only when it extends what is typed, never when the typed text already
     * starts with it.
     */
    private fun filterTempSuggestionList(typedString: String)
    {
        var serverURLForMatching = typedString
        tempPortalURLSuggestions.clear()

        val serverUrlStartIndex: Int
        when
        {
            typedString.startsWith("https://") ->
            {
                serverUrlStartIndex = 8
            }

            typedString.startsWith("http://") ->
            {
                serverUrlStartIndex = 7
            }

            typedString.startsWith("zohocreator_local:") ->
            {
                serverUrlStartIndex = 18
            }

            else ->
            {
                serverUrlStartIndex = 0
                serverURLForMatching = "https://$typedString"
            }
        }

        // Guards the substring when only the scheme, or less, is typed; the host part is then
        // empty.
        val serverURLFromTypedString = if (serverUrlStartIndex < typedString.length) {
            typedString.substring(serverUrlStartIndex)
        } else {
            ""
        }
        val isWWWArgumentAvailable = serverURLFromTypedString.startsWith("www.", true)

        previouslyAccessedUrlList
            .forEach { accessedUrl ->
                    if ((accessedUrl.startsWith(serverURLFromTypedString, true) && !serverURLFromTypedString.startsWith(accessedUrl, true))
                        || (accessedUrl.startsWith(serverURLForMatching, true) && !serverURLForMatching.startsWith(accessedUrl, true))) {
                        tempPortalURLSuggestions.add(accessedUrl)
                    }
        }

        //checking for zohocreator url suggestion alone
        val isZohoCreatorUrlTyped = (serverURLFromTypedString.contains(".zohocreatorportal.") || serverURLFromTypedString.contains(".zohocreator."))
        //check for url suggestions other than previously accessed servers url suggestions. For example .com, .in, .eu etc
        var startIndexOfTypedUrlToMatchSuggestion = -1
        val topLevelDomainSuggestionList: List<String>

        // Once a creator host pattern is typed, endings are matched from the second dot; the
        // pattern itself holds two dots, so secondDotIndex is always found. Example:
        // abc.zohocreator.c has its second dot at 15, so .com, .com.cn and .com.au are offered.
        if (isZohoCreatorUrlTyped){
            topLevelDomainSuggestionList = zohoCreatorTopLevelDomainSuggestions
            val firstDotIndex = serverURLFromTypedString.indexOf(".")
            val secondDotIndex = serverURLFromTypedString.indexOf(".", firstDotIndex +1)
            startIndexOfTypedUrlToMatchSuggestion = secondDotIndex
            //zohocreator.* pattern suggestion add
            val serverUrlFromSecondDotIndex = serverURLFromTypedString.substring(startIndexOfTypedUrlToMatchSuggestion)
            // An exact .com is treated as complete, so longer endings such as .com.cn are not
            // offered for it.
            if (serverUrlFromSecondDotIndex.equals(".com", true))
            {
                startIndexOfTypedUrlToMatchSuggestion = -1
            }
            if (serverURLFromTypedString.contains(".zohocreator."))
            {
                if (zohoCreatorTopLevelDomainSuggestions.contains(serverUrlFromSecondDotIndex))
                {
                    tempPortalURLSuggestions.add(".zohocreator$serverUrlFromSecondDotIndex/portal/")
                }
            }
        }
        else {
            topLevelDomainSuggestionList = generalTopLevelDomainUrlSuggestions
            val firstDotIndex = serverURLFromTypedString.indexOf(".")
            if (firstDotIndex != -1)
            {
                startIndexOfTypedUrlToMatchSuggestion = serverURLFromTypedString.lastIndexOf(".")
                //zohocreatorportal. and zohocreator. pattern suggestions
                if (!isWWWArgumentAvailable)
                {
                    val currentTypedServerUrl = serverURLFromTypedString.substring(firstDotIndex)
                    zohoCreatorDomainPatternSuggestions.forEach {
                        if (it.startsWith(currentTypedServerUrl, true) && !currentTypedServerUrl.startsWith(it, true)) {
                            tempPortalURLSuggestions.add(it)
                        }
                    }
                }
            }
        }

        // Shared ending match; -1 means no dot was typed, or an exact .com follows a creator
        // pattern.
        if (startIndexOfTypedUrlToMatchSuggestion != -1)
        {
            val currentTypedServerUrl = serverURLFromTypedString.substring(startIndexOfTypedUrlToMatchSuggestion)
            topLevelDomainSuggestionList.forEach {
                if (it.startsWith(currentTypedServerUrl, true) && !currentTypedServerUrl.startsWith(it, true))
                {
                    tempPortalURLSuggestions.add(it)
                }
            }
        }
    }

    /**
     * Prefills the field from stored customer portal data: empty when no mobile app id is kept,
     * the id with the zohocreator_local: scheme when the stored domain ends in .localzoho.com,
     * otherwise the bare id.
     */
    private fun getInitialServerValue(): String
    {
        val customerPortalPref = getSharedPreferences("CUSTOMERPORTAL", MODE_PRIVATE)
        val mobileAppId = customerPortalPref.getString("MOBILEAPPID", "")
        val creatorDomain = customerPortalPref.getString("CREATOR_SERVER_DOMAIN", "")
        if (mobileAppId.isNullOrEmpty())
        {
            return ""
        }
        if (creatorDomain != null && creatorDomain.isNotEmpty() && creatorDomain.endsWith(".localzoho.com"))
        {
            return "zohocreator_local:$mobileAppId"
        }
        return mobileAppId
    }

    companion object
    {
        // Merges a suggestion into the typed text by finding the longest suffix of the text that
        // the suggestion starts with and appending only the rest of the suggestion.
        private fun getValueToSetInEditText(alreadyTypedUrlString: String, urlSuggestion: String): String
        {
            // The https prefix is added unless a scheme is present or the suggestion is a local
            // one, so stored full URLs can overlap from index 0.
            var typedUrl = alreadyTypedUrlString
            if (!typedUrl.startsWith("https://") && !typedUrl.startsWith("http://") &&
                !typedUrl.startsWith("zohocreator_local:") && !urlSuggestion.startsWith("zohocreator_local:"))
            {
                typedUrl = "https://$typedUrl"
            }
            var startIndexOfUrlSuggestionInAlreadyTypedUrlString = -1
            for (i in typedUrl.length - 1 downTo 0)
            {
                val serverUrlStartFromIndex = typedUrl.substring(i)
                if (urlSuggestion.startsWith(serverUrlStartFromIndex))
                {
                    startIndexOfUrlSuggestionInAlreadyTypedUrlString = i
                }
            }
            if (startIndexOfUrlSuggestionInAlreadyTypedUrlString != -1)
            {
                return typedUrl + urlSuggestion.substring(typedUrl.length - startIndexOfUrlSuggestionInAlreadyTypedUrlString)
            }
            return typedUrl + urlSuggestion
        }
    }

    override fun onToggleOfflineAndOnlineMode(isOffline: Boolean, isSame: Boolean) {
    }

    /**
     * Starts the normal-app dashboard, or a specific component when a deep link asked for its
     * screen to be loaded separately, then finishes this screen; the flags clear the task so back
     * does not return here.
     */
    fun startNextActivityForNormalApp()
    {
        var nextActivityClass: Class<*> = ZohoCreatorDashBoardActivity::class.java
        var nextActivity =  Intent(this@SplashScreenForOnPremise, nextActivityClass)

        //Deep linking Section Starts
        if (deepLinkingBundle != null)
        {
            if (deepLinkingBundle!!.getBoolean("DEEPLINKING_LOAD_SCREEN_SEPERATELY", false))
            {
                // The current section list must already be loaded, since it is asserted non-null;
                // if the link name resolves to no component, the dashboard is kept.
                val sectionList = ZOHOCreator.getCurrentSectionList()!!
                val linkName = deepLinkingBundle!!.getString("DEEPLINKING_COMPONENT_LINK_NAME")
                val queryString = deepLinkingBundle!!.getString("DEEPLINKING_QUERY_STRING")
                val parsedZCComponent = ApplicationDashboardUtil.getComponentFromLinkName(sectionList, linkName, queryString)
                if (parsedZCComponent != null)
                {
                    nextActivityClass = ZCBaseUtil.chooseActivity(parsedZCComponent.getType())
                    nextActivity = Intent(this@SplashScreenForOnPremise, nextActivityClass)
                    ZOHOCreator.setCurrentComponent(parsedZCComponent)

                    //handling report launch type separately
                    val recordLaunchType = deepLinkingBundle!!.getShort("DEEPLINKING_REPORT_LOAD_TYPE", 1.toShort())
                    // Report load types 2 and 3 open DetailViewListActivity in place of the
                    // activity chosen for the component.
                    if (recordLaunchType.toInt() == 2 || recordLaunchType.toInt() == 3)
                    {
                        nextActivity = Intent(this@SplashScreenForOnPremise, DetailViewListActivity::class.java)
                    }
                }
                ZCTheme.setLayoutType(1)
                // The deep-link extras are forwarded only when the screen is loaded separately.
                nextActivity.putExtras(deepLinkingBundle!!)
            }
        }
        //Deep linking Section Ends
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(nextActivity)
        finish()
    }
    /**
     * Portal variant: the same deep-link choice with a different default dashboard, plus extras
     * carrying the user, the current application and error state from the view model.
     */
    fun startNextActivityForPortal(){

        var nextActivityClass: Class<*> = ApplicationDashboardActivityKt::class.java
        var nextActivity = Intent(this@SplashScreenForOnPremise, nextActivityClass)

        if (deepLinkingBundle != null)
        {
            if (deepLinkingBundle!!.getBoolean("DEEPLINKING_LOAD_SCREEN_SEPERATELY", false))
            {
                val sectionList = ZOHOCreator.getCurrentSectionList()!!
                val linkName = deepLinkingBundle!!.getString("DEEPLINKING_COMPONENT_LINK_NAME")
                val queryString = deepLinkingBundle!!.getString("DEEPLINKING_QUERY_STRING")
                val parsedZCComponent = ApplicationDashboardUtil.getComponentFromLinkName(sectionList, linkName, queryString)
                if (parsedZCComponent != null)
                {
                    nextActivityClass = ZCBaseUtil.chooseActivity(parsedZCComponent.getType())
                    nextActivity = Intent(this@SplashScreenForOnPremise, nextActivityClass)
                    ZOHOCreator.setCurrentComponent(parsedZCComponent)

                    //handling report launch type separately
                    val recordLaunchType = deepLinkingBundle!!.getShort("DEEPLINKING_REPORT_LOAD_TYPE", 1.toShort())
                    if (recordLaunchType.toInt() == 2 || recordLaunchType.toInt() == 3)
                    {
                        nextActivity = Intent(this@SplashScreenForOnPremise, DetailViewListActivity::class.java)
                    }
                }
                ZCTheme.setLayoutType(1)
            }
        }

        //Deep linking Section Ends
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (nextActivity.getStringExtra("REMFRAGMENT") != null) {
            nextActivity.putExtra("REMFRAGMENT", nextActivity.getStringExtra("REMFRAGMENT"))
        }

        nextActivity.putExtra("ISHTTPS", nextActivity.getBooleanExtra("ISHTTPS", false))
        nextActivity.putExtra("ISZOHOCREATOR", nextActivity.getBooleanExtra("ISZOHOCREATOR", false))
        nextActivity.putExtra(
                "GETAUTHTOKENFROMSECTIONLIST",
                nextActivity.getBooleanExtra("GETAUTHTOKENFROMSECTIONLIST", false)
        )
        nextActivity.putExtra("ISCACHED", true)

        val nextActivityBundle = Bundle()
        nextActivityBundle.putParcelable("ZOHOUSER",viewModel.zohoUser)
        nextActivityBundle.putParcelable("ZCAPPLICATION",ZOHOCreator.getCurrentApplication())
        // Asks the next screen to fetch the section list again when the earlier fetch hit a
        // network error.
        nextActivityBundle.putBoolean("IS_PORTAL_SECTION_LIST_FETCH_NEEDED", viewModel.isNetworkErrorOccurredInSectionListFetch)
        nextActivity.putExtra("ERROR_MESSAGE_INDIVIDUAL_APP", viewModel.errorMessageForIndividualApp)
        nextActivity.putExtras(nextActivityBundle)


        // Deep-link extras are added last, so they overwrite any same-named keys set above.
        if (deepLinkingBundle != null)
        {
            nextActivity.putExtras(deepLinkingBundle!!)
        }

        startActivity(nextActivity)



    }
}
