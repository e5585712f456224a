// Stand-in for the SDK's interface through which its screens ask the app for app-specific screens and actions.
package com.zoho.creator.ui.base.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.ui.base.OfflineServiceClientCallback;

import java.util.List;

public interface ApplicationUIHelper {
    SignOutCallbackForModule getModuleSignOutHelper();

    boolean handleSameWindowOpenURL(AppCompatActivity activity, Intent intent, List<ZCSection> zcSectionList, String openURL);

    /** The app's screen for components of the type, or null when the SDK's own screen opens them. */
    Class getIntentClass(ZCComponentType zcComponentType);

    Class getAppDashboardClass();

    Fragment getFragmentLayoutInDashboard(Context context);

    Class getCreatorDashboardClass();

    boolean isDefaultColorForProgressbar(Context context);

    boolean isOfflineFormActivity(Activity activity);

    void deleteRecordEntryOnSwipeForOffline(Activity activity, int position);

    boolean isSetCurrentApplicationFromNotification(Activity context);

    void saveComponentOfflineInNewOfflineFlow(Context context, ZCApplication zcApplication, ZCComponent zcComponent);

    void registerOfflineServiceCallback(OfflineServiceClientCallback callback);

    void unRegisterOfflineServiceCallback(OfflineServiceClientCallback callback);
}
