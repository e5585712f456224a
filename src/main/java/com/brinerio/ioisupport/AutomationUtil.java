/*
 * Gives the testing view a click listener that opens a three-field dialog each time, filled from
 * two preference files. OK trims the fields and stores or removes the server URL. It then either
 * stores the automation sign-in and switches the OAuth provider, or clears those settings, and
 * reports the outcome through the Callback; dismissing the dialog reports onCancel. All of this
 * runs on the UI thread inside the dialog's button handler.
 */
package com.brinerio.ioisupport;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.zoho.creator.ui.base.ZCBaseUtil;

import java.util.HashMap;

/**
 * The testing view's dialog: a server URL (kept as the CreatorOnPremise "Creator_URL") and the
 * automation sign-in, a token URL and a user name (kept in the "Login" preferences, which select
 * AutomationOAuthProvider).
 */
public class AutomationUtil {

    public interface Callback {
        /** The map holds "Is_Automation": "true" when the automation sign-in was configured. */
        void onConfiguredSuccessfully(HashMap<String, String> configuredData);

        void onCancel();
    }

    /**
     * Each click builds a new dialog, so the fields always show the latest stored values.
     */
    public static View.OnClickListener getDomainSwitchViewClickListener(final Activity activity, final Callback callback) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConfigurationDialog(activity, callback);
            }
        };
    }

    private static void showConfigurationDialog(final Activity activity, final Callback callback) {
        final SharedPreferences loginPref = activity.getSharedPreferences("Login", Context.MODE_PRIVATE);
        final SharedPreferences serverPref = activity.getSharedPreferences("CreatorOnPremise", Context.MODE_PRIVATE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = ZCBaseUtil.dp2px(20, activity);
        // 20 dp on the left, top and right, none at the bottom.
        layout.setPadding(padding, padding, padding, 0);
        final EditText serverUrlField = addField(layout, R.string.automation_hint_server_url, serverPref.getString("Creator_URL", ""));
        final EditText tokenUrlField = addField(layout, R.string.automation_hint_token_url, loginPref.getString("Automation_URL", ""));
        final EditText userNameField = addField(layout, R.string.automation_hint_user_name, loginPref.getString("Automation_UserName", ""));

        // The cancel button and a dismissal by back or an outside tap each report onCancel once;
        // OK always reports success.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.automation_title_configure)
                .setView(layout)
                .setPositiveButton(R.string.ui_label_ok, (dialog, which) -> {
                    String serverUrl = serverUrlField.getText().toString().trim();
                    String tokenUrl = tokenUrlField.getText().toString().trim();
                    String userName = userNameField.getText().toString().trim();
                    // A blank field removes the key instead of storing an empty string.
                    if (serverUrl.isEmpty()) {
                        serverPref.edit().remove("Creator_URL").apply();
                    } else {
                        serverPref.edit().putString("Creator_URL", serverUrl).apply();
                    }
                    // Both the token URL and the user name are needed; either one alone counts as
                    // no automation and clears it.
                    boolean isAutomation = !tokenUrl.isEmpty() && !userName.isEmpty();
                    if (isAutomation) {
                        loginPref.edit().putBoolean("Is_Automation", true).putString("Automation_URL", tokenUrl)
                                .putString("Automation_UserName", userName).apply();
                        // 3 selects the automation OAuth provider, as ZCreatorApplication does at start.
                        CreatorOAuthUtil.setDefaultOAuthProvider(3);
                        // The newly selected provider is initialised with this activity right
                        // away.
                        CreatorOAuthUtil.getOAuthProvider().init(activity);
                    } else {
                        MobileUtilNew.INSTANCE.clearAutomationPreference(activity);
                    }
                    HashMap<String, String> configuredData = new HashMap<>();
                    // The value is always "true" or "false", and success is reported even when
                    // everything was cleared.
                    configuredData.put("Is_Automation", String.valueOf(isAutomation));
                    callback.onConfiguredSuccessfully(configuredData);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onCancel())
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
    }

    /**
     * Fields are single-line and full width, and they stack in the order they are added.
     */
    private static EditText addField(LinearLayout layout, int hintId, String value) {
        EditText editText = new EditText(layout.getContext());
        editText.setSingleLine(true);
        editText.setHint(hintId);
        editText.setText(value);
        layout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return editText;
    }
}
