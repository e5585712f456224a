/*
 * Parses a link into owner, application, optional component, record id and query string, then
 * branches. A signed-out user gets the details handed to handleReDirectionToLoginScreen. For a
 * signed-in user, a background thread finds the application and loads its sections, then posts to
 * the main looper to open the screen. Subclasses supply the view ids, the request code, and the
 * redirect and UI hooks. showError follows the two flags set by the setters.
 */
package com.brinerio.ioisupport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.user.ZOHOUser;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.report.base.DetailViewListActivity;

import java.util.List;

/**
 * Opens one of the app's URLs: {@code <server>/<app owner>/<app link name>[/<component link name>[/<record id>]][?<query>]},
 * where the component may also come as the fragment {@code #<Type>:<component link name>}. A signed-in
 * user gets the application's sections loaded through the SDK and the application dashboard (or, for a
 * record, the record's report) opened; otherwise the link's details go to handleReDirectionToLoginScreen
 * as DEEPLINKING_* extras. The sign-in redirect (redir_url) goes to the OAuth provider.
 */
public abstract class DeepLinkingUtil {

    /**
     * Used for finding views and showing errors, while the activity passed to loadURL starts and
     * finishes screens.
     */
    private final Activity activity;
    /**
     * When true, errors show as a dialog and isShowCrouton is not consulted.
     */
    private boolean showAlertDialogForErrorOccurredCase = false;
    /**
     * Applied after either kind of error: when the dialog is dismissed, or at once after the
     * toast.
     */
    private boolean finishActivityWhileCancelingErrorReporting = false;

    public DeepLinkingUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * When true, an error outside the dialog mode shows as a long Toast.
     */
    public abstract boolean isShowCrouton();

    /**
     * Toggled around the background load; showView skips id 0.
     */
    public abstract int getProgressBarId();

    /** The view shown on a network error, tapping it retries; 0 for none. */
    public abstract int getReloadPageId();

    /** With -1 the opened screen replaces this activity; otherwise it is started for this result. */
    public abstract int getRequestCodeToLoadSection();

    /** Called with the linked application and its sections before its screen is opened. */
    public abstract void buildUI(ZCApplication zcApplication, List<ZCSection> sectionList);

    /** Returns true when the link was handled; otherwise an error is shown. */
    public abstract boolean handleReDirectionForUnsupportedLink();

    /** Returns true when the sign-in screen was opened with the link's details. */
    public abstract boolean handleReDirectionToLoginScreen(Bundle detailsOfApp);

    public void setShowAlertDialogForErrorOccurredCase(boolean show) {
        showAlertDialogForErrorOccurredCase = show;
    }

    public void setFinishActivityWhileCancelingErrorRepoting(boolean finish) {
        finishActivityWhileCancelingErrorReporting = finish;
    }

    public void loadURL(final Activity context, final Uri uri, final Intent incomingIntent) {
        // The sign-in page's redirect back to the app goes to the sign-in provider.
        if (uri.toString().startsWith(context.getString(R.string.redir_url))) {
            CreatorOAuthUtil.getOAuthProvider().handleRedirection(context);
            return;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || uri.getAuthority() == null) {
            if (!handleReDirectionForUnsupportedLink()) {
                showError(context.getString(R.string.deeplinking_error_unsupportedlink));
            }
            return;
        }
        final String appOwner = segments.get(0);
        final String appLinkName = segments.get(1);
        // Segments beyond the record id are ignored.
        String componentLinkName = segments.size() > 2 ? segments.get(2) : null;
        final String recordId = segments.size() > 3 ? segments.get(3) : null;
        String queryString = uri.getEncodedQuery();
        String fragment = uri.getFragment();
        if (fragment != null && !fragment.isEmpty()) {
            // "#Form:add_ticket?status=open": the part after the colon, with its own query string
            int queryStart = fragment.indexOf('?');
            if (queryStart != -1) {
                queryString = fragment.substring(queryStart + 1);
                fragment = fragment.substring(0, queryStart);
            }
            // Everything after the first colon is the link name. Without a colon, indexOf gives -1
            // and the whole fragment is used. A non-empty fragment always overrides the path's
            // component.
            componentLinkName = fragment.substring(fragment.indexOf(':') + 1);
        }
        // An empty path segment or a fragment ending in a colon, e.g. "#Form:", gives an empty
        // name, which is treated as no component.
        if (componentLinkName != null && componentLinkName.isEmpty()) {
            componentLinkName = null;
        }

        final Bundle details = new Bundle();
        details.putString("DEEPLINKING_URL", uri.toString());
        details.putString("DEEPLINKING_SERVER_URL", uri.getScheme() + "://" + uri.getAuthority());
        details.putString("DEEPLINKING_APP_OWNER", appOwner);
        details.putString("DEEPLINKING_APP_LINK_NAME", appLinkName);
        if (componentLinkName != null) {
            details.putString("DEEPLINKING_COMPONENT_LINK_NAME", componentLinkName);
            // The query string and load type are sent only with a component, so a bare application
            // link carries just owner and link name.
            details.putString("DEEPLINKING_QUERY_STRING", queryString);
            details.putBoolean("DEEPLINKING_LOAD_SCREEN_SEPERATELY", true);
            // 1 opens the component, 2 the record's detail view
            details.putShort("DEEPLINKING_REPORT_LOAD_TYPE", (short) (recordId != null ? 2 : 1));
            if (recordId != null) {
                details.putString("DEEPLINKING_RECORD_ID", recordId);
            }
        }

        // The bundle is built before this check, so the sign-in screen receives the same details
        // the signed-in path uses. The hook's return value is not used here.
        if (!ZOHOUser.isUserLoggedIn()) {
            handleReDirectionToLoginScreen(details);
            return;
        }

        // The progress view stays visible until openLinkedScreen or the error handler hides it on
        // the main thread.
        showView(getProgressBarId(), true);
        // Copied into effectively final locals so the thread's lambda can capture them;
        // componentLinkName and queryString are reassigned above.
        final String linkedComponentName = componentLinkName;
        final String linkedQueryString = queryString;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A plain thread with no cancellation posts its result even if the activity is leaving,
        // which openLinkedScreen checks for.
        new Thread(() -> {
            try {
                ZCApplication zcApplication = findApplication(appOwner, appLinkName);
                List<ZCSection> sectionList = ApplicationDashboardUtil.INSTANCE.getSectionListForUser(context, zcApplication, ZCBaseUtil.isNetworkAvailable(context));
                mainHandler.post(() -> openLinkedScreen(context, zcApplication, sectionList, linkedComponentName, linkedQueryString, recordId, details));
            } catch (ZCException e) {
                mainHandler.post(() -> {
                    showView(getProgressBarId(), false);
                    // An error of type 2 with a reload view offers a retry: tapping the view runs
                    // the whole loadURL again with the same link and intent. Other types, or no
                    // reload view, end in showError.
                    if (e.getType() == 2 && getReloadPageId() != 0) {
                        showView(getReloadPageId(), true);
                        activity.findViewById(getReloadPageId()).setOnClickListener(view -> {
                            showView(getReloadPageId(), false);
                            loadURL(context, uri, incomingIntent);
                        });
                    } else {
                        showError(e.getMessage());
                    }
                });
            }
        }).start();
    }

    /** The application as the user's application list has it, else one built from the link. */
    private static ZCApplication findApplication(String appOwner, String appLinkName) throws ZCException {
        // Owner and link name must both match, and equals compares them case-sensitively.
        for (ZCApplication application : ZOHOCreator.INSTANCE.getApplicationList(false)) {
            if (appOwner.equals(application.getAppOwner()) && appLinkName.equals(application.getAppLinkName())) {
                return application;
            }
        }
        // Otherwise an application is built from the link alone, with the link name passed for
        // both names, so a link to an application not in the list still opens.
        return new ZCApplication(appOwner, appLinkName, appLinkName, false, null);
    }

    private void openLinkedScreen(Activity context, ZCApplication zcApplication, List<ZCSection> sectionList,
                                  String componentLinkName, String queryString, String recordId, Bundle details) {
        // The user may have left while the thread ran; a finishing activity opens nothing.
        if (context.isFinishing()) {
            return;
        }
        showView(getProgressBarId(), false);
        // Set before buildUI and before the new screen starts.
        ZOHOCreator.INSTANCE.setCurrentApplication(zcApplication);
        ZOHOCreator.INSTANCE.setCurrentSectionList(sectionList);
        buildUI(zcApplication, sectionList);

        Intent intent = new Intent(context, ApplicationDashboardActivityKt.class);
        // A component is looked up only when the link names one, and getComponentFromLinkName also
        // receives the query string.
        ZCComponent zcComponent = componentLinkName == null ? null
                : ApplicationDashboardUtil.INSTANCE.getComponentFromLinkName(sectionList, componentLinkName, queryString);
        // The record view needs both a found component and a record id. A record link whose
        // component is not found falls back to the application dashboard, which still gets the
        // DEEPLINKING_* extras.
        if (zcComponent != null && recordId != null) {
            ZOHOCreator.INSTANCE.setCurrentComponent(zcComponent);
            intent = new Intent(context, DetailViewListActivity.class);
        }
        intent.putExtra("ZCAPPLICATION", zcApplication);
        intent.putExtras(details);
        // In the -1 case, the activity passed to loadURL is the one finished.
        if (getRequestCodeToLoadSection() == -1) {
            context.startActivity(intent);
            context.finish();
        } else {
            context.startActivityForResult(intent, getRequestCodeToLoadSection());
        }
    }

    private void showView(int viewId, boolean show) {
        // findViewById also gives null for an id that is not in the layout; both cases do nothing.
        View view = viewId == 0 ? null : activity.findViewById(viewId);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void showError(String message) {
        // The dialog path returns early, so finishing waits for the dialog's dismissal, whether by
        // OK or by cancel.
        if (showAlertDialogForErrorOccurredCase) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(R.string.ui_label_ok, null)
                    .setOnDismissListener(dialog -> {
                        if (finishActivityWhileCancelingErrorReporting) {
                            activity.finish();
                        }
                    })
                    .show();
            return;
        }
        if (isShowCrouton()) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        if (finishActivityWhileCancelingErrorReporting) {
            activity.finish();
        }
    }
}
