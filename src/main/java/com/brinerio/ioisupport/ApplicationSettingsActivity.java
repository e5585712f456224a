/*
 * Shows the application settings screen. It reads the current application from the framework,
 * applies that application's theme, wires the toolbar's back layout to onBackPressed and places
 * AppSettingsFragment in the settings container. When a translation changes,
 * executeTranslationChanges hands a flag back to the calling activity and closes this screen.
 */
package com.brinerio.ioisupport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseUtil;

import java.util.ArrayList;

public class ApplicationSettingsActivity extends ZCBaseActivity {

    private ZCApplication currentApplication;
    ArrayList<ZCApplication> openedApplications = new ArrayList<>();
    Toolbar toolbar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the splash check, but it is used only once the activity knows it has not
        // been sent back to the splash screen.
        currentApplication = ZOHOCreator.INSTANCE.getCurrentApplication();
        // When the helper restarts the app from its splash screen, setup stops here and no layout
        // is set.
        if(ZCBaseUtil.startAppFromSplashIfAppKilled(ApplicationSettingsActivity.this)){
            return;
        }
        // Without a current application, the theme, layout and fragment are all skipped.
        if(currentApplication != null){
            ZCBaseUtil.setTheme(currentApplication.getThemeColor(), this);
            setContentView(R.layout.app_settings_layout);

            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ZCBaseUtil.setTitleBarFromTheme(this, toolbar, 1, getString(R.string.appsettings_label_title));
            RelativeLayout backOrCancelLayout = toolbar.findViewById(R.id.backCancelActionLayout);
            backOrCancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            AppSettingsFragment fragment = new AppSettingsFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // replace puts the fragment into the container in place of any fragment already there.
            fragmentTransaction.replace(R.id.appSettingFragment, fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Returns RESULT_OK with IS_TRANSLATION_CHANGED set to true and finishes, so the caller sees
     * the flag in its activity result.
     */
    public void executeTranslationChanges(){
        Intent intent = new Intent();
        intent.putExtra("IS_TRANSLATION_CHANGED", true);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onToggleOfflineAndOnlineMode(boolean isOffline, boolean isFromAttachedToWindow) {

    }
}
