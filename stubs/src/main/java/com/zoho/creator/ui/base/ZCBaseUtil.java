// Stand-in for the SDK's UI utility: network state, app kind, theme colours, dialogs, loader and reload page, toolbars, shared objects.
package com.zoho.creator.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.ZCComponentType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ZCBaseUtil {

    public static final boolean IS_ABOVE_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    /** Search operators of record criteria (as written in a criteria string) and their kind. */
    public static HashMap<String, String> searchOperatorMap = new HashMap<>();

    /** Theme colour types index this palette (framework colours, so every id is a real resource). */
    private static final int[] THEME_COLOR_IDS = {
            android.R.color.holo_blue_dark, android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
            android.R.color.holo_red_dark, android.R.color.holo_orange_dark, android.R.color.holo_purple,
            android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light,
            android.R.color.holo_orange_light, android.R.color.holo_blue_bright
    };

    private static Context applicationContext;
    private static boolean appStarted;
    private static int loaderType;
    private static int currentThemeColorType = 1;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static WeakReference<android.app.Dialog> asyncTaskProgressBar = new WeakReference<>(null);
    private static final HashMap<String, Object> userObjects = new HashMap<>();

    private static com.zoho.creator.ui.base.interfaces.ApplicationUIHelper applicationUIHelper;

    /** The app's screens and actions that the SDK's screens ask for. */
    public static void setApplicationUIHelper(com.zoho.creator.ui.base.interfaces.ApplicationUIHelper helper) {
        applicationUIHelper = helper;
    }

    public static com.zoho.creator.ui.base.interfaces.ApplicationUIHelper getApplicationUIHelper() {
        return applicationUIHelper;
    }

    public static void setApplicationContext(Context context) {
        if (applicationContext != null && applicationContext != context) {
            com.zoho.creator.framework.utils.ZOHOCreator.INSTANCE.clearApplicationState();
            userObjects.clear();
        }
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The started activity last resumed (set by ZCBaseActivity), or null. */
    public static Activity getActivity() {
        return currentActivity.get();
    }

    static void setActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Set by the manifest's application meta-data IS_INDIVIDUAL_MOBILE_CREATOR_APP. */
    public static boolean isIndividualMobileCreatorApp(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("IS_INDIVIDUAL_MOBILE_CREATOR_APP", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The portal flag kept in the CUSTOMERPORTAL preferences. */
    public static boolean isCustomerPortalApp(Context context) {
        return context != null && context.getSharedPreferences("CUSTOMERPORTAL", 0).getBoolean("ISCUSTOMERPORTAL", false);
    }

    public static int getThemeColorId(int themeColorType) {
        return THEME_COLOR_IDS[Math.abs(themeColorType) % THEME_COLOR_IDS.length];
    }

    public static int getThemeColor(int themeColorType, Context context) {
        return ContextCompat.getColor(context, getThemeColorId(themeColorType));
    }

    /** The colour of the theme type last set with setTheme. */
    public static int getThemeColor(Context context) {
        return getThemeColor(currentThemeColorType, context);
    }

    public static void setTheme(int themeColorType, Activity activity) {
        currentThemeColorType = themeColorType;
    }

    public static int dp2px(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dpToPx(int dp, Context context) {
        return dp2px(dp, context);
    }

    public static Drawable getRippleDrawable(Drawable content) {
        Drawable mask = content == null ? new ColorDrawable(Color.WHITE) : null;
        return new RippleDrawable(ColorStateList.valueOf(0x33000000), content, mask);
    }

    public static GradientDrawable getGradientDrawable(int color, int strokeColor, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        if (strokeColor != 0) drawable.setStroke(1, strokeColor);
        return drawable;
    }

    public static Button getAlertDialogButton(AlertDialog alertDialog, int whichButton) {
        return alertDialog.getButton(whichButton);
    }

    public static AlertDialog showAlertDialog(Context context, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setNeutralButton(android.R.string.ok, null);
        if (title != null && !title.isEmpty()) builder.setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showAlertDialogWithOneButton(Context context, String message, String title) {
        return showAlertDialog(context, message, title);
    }

    /** Positive button with the given text, negative button "Cancel"; both dismiss unless the caller sets listeners. */
    public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Context context, String title, String message, String positiveButtonText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(positiveButtonText, null)
                .setNegativeButton(android.R.string.cancel, null);
        if (title != null && !title.isEmpty()) builder.setTitle(title);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static boolean isRTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isRTL(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    public static void setLayoutDirectionInContext(Context context, boolean isRTL) {
        Configuration configuration = context.getResources().getConfiguration();
        // A direction the default locale does not have is taken from a locale that has it.
        Locale locale = isRTL ? new Locale("ar") : Locale.ENGLISH;
        if (isRTL == (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL)) {
            locale = Locale.getDefault();
        }
        configuration.setLayoutDirection(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static void setAppStarted(boolean started) {
        appStarted = started;
    }

    /** When the process was restarted past the splash screen, starts the launcher activity, finishes this one and returns true. */
    public static boolean startAppFromSplashIfAppKilled(Activity activity) {
        if (appStarted) return false;
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch == null) return false;
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(launch);
        activity.finish();
        return true;
    }

    public static Object getUserObject(String key) {
        synchronized (userObjects) {
            return userObjects.get(key);
        }
    }

    public static void setUserObject(String key, Object value) {
        synchronized (userObjects) {
            userObjects.put(key, value);
        }
    }

    public static void removeUserObject(String key) {
        synchronized (userObjects) {
            userObjects.remove(key);
        }
    }

    /** Folder (relative to external storage) holding the user's profile pictures. */
    public static String getUserProfilePicFileLocation(Context context) {
        return "Android" + File.separator + "data" + File.separator + context.getPackageName()
                + File.separator + "files" + File.separator + "ProfilePics";
    }

    public static void deleteFormMediaInternalCache(Context context) {
        File dir = new File(context.getCacheDir(), "FormMedia");
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }

    public static void setLoaderType(int type) {
        loaderType = type;
    }

    public static void showProgressBar(Activity activity, View progressBarLayout) {
        showProgressBar(activity, progressBarLayout, null);
    }

    /**
     * Makes the loader layout visible, filling an empty layout with a spinner. Loader type 999 is the
     * action loader: a dialog with the spinner and a text (the given text or "Loading...").
     */
    public static void showProgressBar(Activity activity, View progressBarLayout, String loaderText) {
        if (loaderType == 999) {
            android.app.Dialog dialog = new android.app.Dialog(activity);
            android.widget.RelativeLayout card = new android.widget.RelativeLayout(activity);
            card.setId(activity.getResources().getIdentifier("relLayoutActionLoader", "id", activity.getPackageName()));
            card.setBackgroundColor(Color.WHITE);
            int padding = dp2px(16, activity);
            card.setPadding(padding, padding, padding, padding);
            ProgressBar spinner = new ProgressBar(activity);
            spinner.setId(View.generateViewId());
            card.addView(spinner);
            ZCCustomTextView text = new ZCCustomTextView(activity);
            text.setId(activity.getResources().getIdentifier("textViewLoadingProgressBar", "id", activity.getPackageName()));
            text.setText(loaderText != null ? loaderText : "Loading...");
            android.widget.RelativeLayout.LayoutParams textParams = new android.widget.RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.addRule(android.widget.RelativeLayout.BELOW, spinner.getId());
            card.addView(text, textParams);
            dialog.setContentView(card);
            dialog.setCancelable(false);
            dialog.show();
            asyncTaskProgressBar = new WeakReference<>(dialog);
            return;
        }
        if (progressBarLayout == null) return;
        if (progressBarLayout instanceof ViewGroup && ((ViewGroup) progressBarLayout).getChildCount() == 0) {
            ViewGroup layout = (ViewGroup) progressBarLayout;
            LinearLayout loader = new LinearLayout(activity);
            loader.setOrientation(LinearLayout.VERTICAL);
            loader.setGravity(Gravity.CENTER);
            loader.addView(new ProgressBar(activity));
            layout.addView(loader, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (layout instanceof android.widget.RelativeLayout) {
                ((android.widget.RelativeLayout) layout).setGravity(Gravity.CENTER);
            }
        }
        progressBarLayout.setVisibility(View.VISIBLE);
    }

    public static void dismissProgressBar(View progressBarLayout) {
        android.app.Dialog dialog = asyncTaskProgressBar.get();
        if (dialog != null) {
            dialog.dismiss();
            asyncTaskProgressBar = new WeakReference<>(null);
        }
        if (progressBarLayout == null) return;
        progressBarLayout.setVisibility(View.GONE);
        if (progressBarLayout instanceof ViewGroup) ((ViewGroup) progressBarLayout).removeAllViews();
    }

    /** The action loader dialog now shown, or null. */
    public static android.app.Dialog getAsyncTaskProgressBar() {
        return asyncTaskProgressBar.get();
    }

    /**
     * Fills the error layout with the error's message and, when the properties carry a retry
     * function, a Retry button that hides the layout and calls it.
     */
    public static void showReloadPageForKotlinCoroutine(Activity activity, ViewGroup parent, ZCException zcException, AsyncProperties asyncProperties) {
        if (parent == null) return;
        parent.removeAllViews();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        TextView message = new TextView(activity);
        message.setGravity(Gravity.CENTER);
        String text = zcException != null ? zcException.getMessage() : null;
        message.setText(text != null ? text : "An error has occurred.");
        page.addView(message);
        final Function0<Unit> retry = asyncProperties != null ? asyncProperties.getRetryFun() : null;
        if (retry != null) {
            Button retryButton = new Button(activity);
            retryButton.setText("Retry");
            retryButton.setOnClickListener(v -> {
                parent.removeAllViews();
                parent.setVisibility(View.GONE);
                retry.invoke();
            });
            page.addView(retryButton);
        }
        parent.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.setVisibility(View.VISIBLE);
    }

    /** Sets the toolbar as the action bar in the theme colour; type 0 shows no back arrow. */
    /**
     * Colours the toolbar and sets its title. Type 0 has no back action; 1 has a back action; 2 and 4
     * are choice screens with a cancel and a done action. A toolbar laid out with the actionBarTitle,
     * backCancelActionLayout and doneActionLayout children gets them filled; others the action bar's.
     */
    public static void setTitleBarFromTheme(AppCompatActivity activity, Toolbar toolbar, int type, String title) {
        if (toolbar == null) return;
        toolbar.setBackgroundColor(getThemeColor(activity));
        TextView titleView = toolbar.findViewById(idByName(activity, "actionBarTitle"));
        View backCancelLayout = toolbar.findViewById(idByName(activity, "backCancelActionLayout"));
        View doneLayout = toolbar.findViewById(idByName(activity, "doneActionLayout"));
        if (titleView == null) {
            toolbar.setTitle(title);
        } else {
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
        }
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(backCancelLayout == null && type != 0);
            actionBar.setDisplayShowTitleEnabled(titleView == null && title != null && !title.isEmpty());
        }
        boolean isChoice = type == 2 || type == 4;
        labelActionLayout(backCancelLayout, type != 0, isChoice ? "Cancel" : "Back");
        labelActionLayout(doneLayout, isChoice, "Done");
    }

    private static int idByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** Shows the action layout with its word (when it holds no view of its own), or hides it. */
    private static void labelActionLayout(View layout, boolean isShown, String word) {
        if (layout == null) return;
        layout.setVisibility(isShown ? View.VISIBLE : View.GONE);
        if (isShown && layout instanceof ViewGroup && ((ViewGroup) layout).getChildCount() == 0) {
            TextView label = new TextView(layout.getContext());
            label.setText(word);
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            ((ViewGroup) layout).addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Title text on one line in the theme's title colour; an offline title gets the "(Offline)" mark. */
    public static void setTitleTextViewPropertiesFromTheme(TextView textView, boolean isSingleLine, String title, boolean isSubTitle, boolean isOffline) {
        if (textView == null) return;
        textView.setSingleLine(isSingleLine);
        textView.setTextColor(Color.WHITE);
        if (isSubTitle) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        CharSequence text = title != null ? title : textView.getText();
        String offlineMark = " (Offline)";
        String plain = text == null ? "" : text.toString();
        if (plain.endsWith(offlineMark)) plain = plain.substring(0, plain.length() - offlineMark.length());
        textView.setText(isOffline ? plain + offlineMark : plain);
    }

    public static void setResultForOpenUrlInPopupSameWindow(String openUrl, Activity activity) {
        Intent result = new Intent();
        result.putExtra("OPEN_URL", openUrl);
        activity.setResult(Activity.RESULT_OK, result);
    }

    public static void setEditTextCursorDrawable(EditText editText, int drawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(drawableId);
            return;
        }
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(editText, drawableId);
        } catch (Exception ignored) {
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View target = focus != null ? focus : activity.getWindow().getDecorView();
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /** Opens the URL in a browser, for a result when a request code (not -1) is given. */
    public static void loadURLInChromeTab(Activity activity, Fragment fragment, String url, Bundle headers, boolean isForResult, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (headers != null) intent.putExtra(android.provider.Browser.EXTRA_HEADERS, headers);
        try {
            if (isForResult && requestCode != -1) {
                if (fragment != null) fragment.startActivityForResult(intent, requestCode);
                else activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        } catch (android.content.ActivityNotFoundException e) {
            showAlertDialog(activity, url, "");
        }
    }

    /** The screen class that opens a component of this type: the report screen for report components, else the app's screen for the type. */
    public static Class<?> chooseActivity(ZCComponentType type) {
        if (type == ZCComponentType.REPORT || type == ZCComponentType.CALENDAR) {
            return com.zoho.creator.ui.report.base.DetailViewListActivity.class;
        }
        if (type == ZCComponentType.FORM) {
            return com.zoho.creator.ui.form.FormActivity.class;
        }
        // The app names the screens of the components it handles itself (approvals).
        Class<?> appScreen = applicationUIHelper == null ? null : applicationUIHelper.getIntentClass(type);
        if (appScreen != null) {
            return appScreen;
        }
        throw new IllegalArgumentException("No screen opens components of type " + type);
    }

    /** Fills searchOperatorMap with the criteria operators of the given context's language. */
    public static void recreateSearchOperatorMap(Context context) {
        HashMap<String, String> map = new HashMap<>();
        map.put("==", "equals");
        map.put("!=", "not equals");
        map.put("<", "less than");
        map.put("<=", "less than or equal");
        map.put(">", "greater than");
        map.put(">=", "greater than or equal");
        map.put("contains", "contains");
        map.put("not contains", "not contains");
        map.put("starts with", "starts with");
        map.put("ends with", "ends with");
        map.put("is empty", "is empty");
        map.put("is not empty", "is not empty");
        searchOperatorMap = map;
    }
}
