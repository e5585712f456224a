// Stand-in for the SDK's base activity: an AppCompatActivity that keeps its custom toolbar and passes online/offline mode changes to itself and its ZCFragments.
package com.zoho.creator.ui.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.ZOHOCreator;

import java.util.List;

public class ZCBaseActivity extends AppCompatActivity {

    private CustomSupportToolbar activityToolbar;
    private boolean isActivityCanChangeToOfflineMode = true;
    private boolean isInOfflineMode;
    private ZCApplication oldApplication;
    private ZCComponent oldComponent;
    private List<ZCSection> oldSectionList;

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        activityToolbar = toolbar instanceof CustomSupportToolbar ? (CustomSupportToolbar) toolbar : null;
    }

    /** The CustomSupportToolbar set as this activity's action bar, or null. */
    public CustomSupportToolbar getActivityToolbar() {
        return activityToolbar;
    }

    public void setIsActivityCanChangeToOfflineMode(boolean canChange) {
        isActivityCanChangeToOfflineMode = canChange;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZCBaseUtil.setActivity(this);
    }

    /** Tells the activity, then its ZCFragments, of a mode change, unless the activity stays online. */
    public void toggleOfflineAndOnlineMode(boolean isInOfflineMode, boolean isNetworkAvailable) {
        if (!isActivityCanChangeToOfflineMode) return;
        onToggleOfflineAndOnlineMode(isInOfflineMode, isNetworkAvailable);
        notifyFragments(isInOfflineMode, isNetworkAvailable);
    }

    /** Records the mode for the network state and tells the ZCFragments, when it changed. */
    protected void toggleOfflineAndOnlineModeOnNetworkChange(boolean isNetworkAvailable) {
        if (!isActivityCanChangeToOfflineMode || isInOfflineMode == !isNetworkAvailable) return;
        isInOfflineMode = !isNetworkAvailable;
        notifyFragments(isInOfflineMode, isNetworkAvailable);
    }

    private void notifyFragments(boolean isInOfflineMode, boolean isNetworkAvailable) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ZCFragment && fragment.isAdded()) {
                ((ZCFragment) fragment).onToggleOfflineAndOnlineMode(isInOfflineMode, isNetworkAvailable);
            }
        }
    }

    protected void onToggleOfflineAndOnlineMode(boolean isInOfflineMode, boolean isNetworkAvailable) {
    }

    /** Keeps the SDK's current application, component and sections, for resetOldZCObjects to put back. */
    public void storeOldZCObjects() {
        oldApplication = ZOHOCreator.INSTANCE.getCurrentApplication();
        oldComponent = ZOHOCreator.INSTANCE.getCurrentComponent();
        oldSectionList = ZOHOCreator.INSTANCE.getCurrentSectionList();
    }

    public void resetOldZCObjects() {
        ZOHOCreator.INSTANCE.setCurrentApplication(oldApplication);
        ZOHOCreator.INSTANCE.setCurrentComponent(oldComponent);
        ZOHOCreator.INSTANCE.setCurrentSectionList(oldSectionList);
    }
}
