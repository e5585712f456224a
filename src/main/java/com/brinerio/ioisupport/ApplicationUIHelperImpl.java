/*
 * Gives the framework this app's answers to UI questions through the ApplicationUIHelper
 * interface. Most methods map a request to an activity class: the application dashboard, the
 * creator dashboard, or the approval tasks screen. handleSameWindowOpenURL routes an open-URL
 * request from the dashboard in one of three ways: it reloads the dashboard in place, opens a new
 * dashboard for another application, or starts the given intent. The offline methods start
 * OfflineComponentSyncingService with an application and component. They also pass client
 * callbacks to that service's binding helper.
 */
package com.brinerio.ioisupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.OfflineServiceClientCallback;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.interfaces.ApplicationUIHelper;
import com.zoho.creator.ui.base.interfaces.SignOutCallbackForModule;

import java.util.List;

public class ApplicationUIHelperImpl implements ApplicationUIHelper {
    /**
     * zcApp is not read; every call gets an intent for the application dashboard.
     */
    public Intent getIntent(Activity activity, ZCApplication zcApp) {
        return new Intent(activity, ApplicationDashboardActivityKt.class);
    }

    @Override
    public SignOutCallbackForModule getModuleSignOutHelper() {
        return ApplicationModuleSignOutCallbackImpl.INSTANCE;
    }

    @Override
    public boolean handleSameWindowOpenURL(AppCompatActivity activity, Intent intent, List<ZCSection> zcSectionList, String openURL) {
        // Stays false only when the activity is not the application dashboard; each dashboard
        // branch below sets it to true.
        boolean isOpenURLHandled = false;
        if (activity instanceof ApplicationDashboardActivityKt) {
            ApplicationDashboardActivityKt dashboardActivity = (ApplicationDashboardActivityKt) activity;
            int sectionListLayoutType = dashboardActivity.viewModel.getZcApp().getSectionListLayoutType();
            ZCComponent newOpenedComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
            // Both component variables come from the same getCurrentComponent call on the
            // framework singleton.
            boolean isSameAppComponent = dashboardActivity.isSameApplicationComponent(newOpenedComponent);
            ZCComponent currentComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
            // The next URL from the incoming intent is set on the component before any branch
            // runs, so each path below carries it.
            currentComponent.setFormZCNextUrl(intent.getStringExtra("zc_NextUrl"));
            // Same-application component with layout type 100, 5 or 3: the component loads into
            // the existing dashboard and no activity is started.
            if(isSameAppComponent && (sectionListLayoutType == 100 || sectionListLayoutType == 5 || sectionListLayoutType == 3)) {
                dashboardActivity.loadComponent(currentComponent);
                isOpenURLHandled = true;
            } else if(!isSameAppComponent && zcSectionList != null && zcSectionList.size() > 0 && (ZCTheme.INSTANCE.getSectionListingType() == 100 || ZCTheme.INSTANCE.getSectionListingType() == 5 || ZCTheme.INSTANCE.getSectionListingType() == 3)) {
                ZOHOCreator.INSTANCE.setCurrentApplication(currentComponent.getAppOwner(), currentComponent.getAppDisplayName(), currentComponent.getAppLinkName());
                ZOHOCreator.INSTANCE.setCurrentComponent(currentComponent);
                ZOHOCreator.INSTANCE.setCurrentSectionList(zcSectionList);
                Intent newApplicationDashboardIntent = new Intent(activity, ApplicationDashboardActivityKt.class);
                Bundle bundle = new Bundle();
                // The cache and dashboard flags are copied from the current activity's intent,
                // while the open-URL window details come from the incoming intent.
                newApplicationDashboardIntent.putExtra("ISCACHED", activity.getIntent().getBooleanExtra("ISCACHED", false));
                newApplicationDashboardIntent.putExtra("ISFROMDASHBOARD", activity.getIntent().getBooleanExtra("ISFROMDASHBOARD", false));
                newApplicationDashboardIntent.putExtra("ZCAPPLICATION", ZOHOCreator.INSTANCE.getCurrentApplication());
                newApplicationDashboardIntent.putExtra("IS_SECTION_LIST_LOADED_IN_OFFLINE_MODE", false);
                newApplicationDashboardIntent.putExtra("OTHERAPPLICATION_OPENURL", true);
                newApplicationDashboardIntent.putExtra("isComponentOpenedFromOpenUrl", intent.getBooleanExtra("isComponentOpenedFromOpenUrl", false));
                newApplicationDashboardIntent.putExtra("OpenUrl window type", intent.getStringExtra("OpenUrl window type"));
                newApplicationDashboardIntent.putExtra("Was opened as new window", intent.getBooleanExtra("Was opened as new window", false));
                newApplicationDashboardIntent.putExtras(bundle);
                activity.startActivity(newApplicationDashboardIntent);
                activity.finish();
                isOpenURLHandled = true;
            } else {
                // In every other case, including a null or empty section list, the open-URL result
                // is recorded and the incoming intent is started in place of the dashboard.
                ZCBaseUtil.setResultForOpenUrlInPopupSameWindow(openURL,activity);
                activity.startActivity(intent);
                activity.finish();
                isOpenURLHandled = true;
            }
        }
        return isOpenURLHandled;
    }

    /**
     * Both approval types map to ApprovalTasksActivity and every other type gets null.
     * zcComponentType must be non-null, because equals is called on it.
     */
    public Class getIntentClass(ZCComponentType zcComponentType) {
        if(zcComponentType.equals(ZCComponentType.APPROVALS_COMPLETED) || zcComponentType.equals(ZCComponentType.APPROVALS_PENDING)) {
            return ApprovalTasksActivity.class;
        } else {
            return null;
        }
    }

    @Override
    public Class getAppDashboardClass() {
        return ApplicationDashboardActivityKt.class;
    }

    @Override
    public Fragment getFragmentLayoutInDashboard(Context context) {
        // The instance check comes before the cast, so any other context yields null instead of a
        // ClassCastException.
        if(context instanceof Activity && isApplicationDashboardActivity((Activity) context)){
            return ((ApplicationDashboardActivityKt) context).getFragmentLayoutInDashboard();
        }
        return null;
    }

    @Override
    public Class getCreatorDashboardClass() {
        return ZohoCreatorDashBoardActivity.class;
    }

    @Override
    public boolean isDefaultColorForProgressbar(Context context) {
        // Always false for code-signed apps. Otherwise it is true only for the two splash screens,
        // the creator dashboard and the dashboard options activity.
        return !ZCreatorApplication.isCodeSignedApp && (context instanceof SplashScreen || context instanceof
                ZohoCreatorDashBoardActivity || context instanceof DashboardOptionsActivity || context instanceof SplashScreenForOnPremise);
    }

    @Override
    public boolean isOfflineFormActivity(Activity activity) {
        return activity instanceof OfflineFormActivity;
    }

    /**
     * The cast is unchecked, so the activity must be an OfflineFormActivity, which
     * isOfflineFormActivity can confirm first.
     */
    @Override
    public void deleteRecordEntryOnSwipeForOffline(Activity activity, int position) {
        ((OfflineFormActivity)activity).deleteRecordEntryOnSwipe(position);
    }

    @Override
    public boolean isSetCurrentApplicationFromNotification(Activity context) {
        // True only when the app is neither an individual mobile app nor a customer portal app.
        return !ZCBaseUtil.isIndividualMobileCreatorApp(context) && !ZCBaseUtil.isCustomerPortalApp(context);
    }

    @Override
    public void saveComponentOfflineInNewOfflineFlow(Context context, ZCApplication zcApplication, ZCComponent zcComponent) {
        // The exact class is compared, so any subclass instance is rebuilt as a plain ZCComponent.
        // The copy keeps the owner, link names, type and component names, with -1 as the last
        // argument. Only that copy goes into the intent.
        if(zcComponent.getClass() != ZCComponent.class) {
            zcComponent = new ZCComponent(zcComponent.getAppOwner(), zcComponent.getAppLinkName(), zcComponent.getType(), zcComponent.getComponentName(), zcComponent.getComponentLinkName(), -1);
        }

        Intent sendIntent = new Intent(context, OfflineComponentSyncingService.class);
        sendIntent.putExtra("ZC_APPLICATION", zcApplication);
        sendIntent.putExtra("ZC_COMPONENT", zcComponent);
        // From Android O on, a service started from the background must be started as a foreground
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(sendIntent);
        } else {
            context.startService(sendIntent);
        }
    }

    @Override
    public void registerOfflineServiceCallback(OfflineServiceClientCallback callback) {
        // Registration and removal are both forwarded to the same binding helper singleton.
        OfflineComponentSyncingServiceApplicationBindingHelper.INSTANCE.registerCallback(callback);
    }

    @Override
    public void unRegisterOfflineServiceCallback(OfflineServiceClientCallback callback) {
        OfflineComponentSyncingServiceApplicationBindingHelper.INSTANCE.unRegisterCallback(callback);
    }

    private boolean isApplicationDashboardActivity(Activity context){
        return context instanceof ApplicationDashboardActivityKt;
    }
}
