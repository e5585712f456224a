// Stand-in for the SDK's form screen: a ZCFragment that shows the current form's name and its fields (from the stand-in server, without network from the form's offline copy) as labelled inputs with a Submit button, which adds the record on the server or, without network, stores it as an offline entry in the records database; leaving it can be set to ask first (exitFormWithAlert).
package com.zoho.creator.ui.form;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.StandInServer;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormFragment extends ZCFragment {

    private boolean exitFormWithAlert;
    private ScrollView fragmentView;

    /** True when leaving the form must be confirmed first (it has input that is not submitted). */
    public boolean isExitFormWithAlert() {
        return exitFormWithAlert;
    }

    public boolean getExitFormWithAlert() {
        return exitFormWithAlert;
    }

    public void setExitFormWithAlert(boolean exitFormWithAlert) {
        this.exitFormWithAlert = exitFormWithAlert;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = new ScrollView(inflater.getContext());
        reloadComponent();
        return fragmentView;
    }

    @Override
    public View getFragmentView() {
        return fragmentView;
    }

    @Override
    public void reloadComponent() {
        if (fragmentView == null) {
            return;
        }
        LinearLayout content = new LinearLayout(fragmentView.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        ZCComponent component = ZOHOCreator.INSTANCE.getCurrentComponent();
        TextView title = new TextView(fragmentView.getContext());
        title.setTextSize(20);
        title.setText(component == null ? "" : component.getComponentName());
        content.addView(title);
        fragmentView.removeAllViews();
        fragmentView.addView(content);
        if (component == null) {
            return;
        }
        TextView messageView = new TextView(fragmentView.getContext());
        content.addView(messageView);
        boolean online = ZCBaseUtil.isNetworkAvailable(fragmentView.getContext());
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                JSONArray fields = loadFields(component, online);
                mainHandler.post(() -> showFields(content, messageView, component, fields));
            } catch (Exception e) {
                mainHandler.post(() -> messageView.setText(String.valueOf(e.getMessage())));
            }
        }).start();
    }

    /** From the server; without network the fields of the form's offline copy (none when it is not kept offline). */
    private JSONArray loadFields(ZCComponent component, boolean online) throws Exception {
        if (online) {
            return StandInServer.INSTANCE.getFormFields(component.getAppOwner(), component.getAppLinkName(), component.getComponentLinkName());
        }
        try (Cursor c = ZOHOCreator.INSTANCE.getRecordDBHelper().getUserDatabaseImpl().getSqLiteOpenHelper().getReadableDatabase().rawQuery(
                "SELECT FIELDS FROM offline_forms WHERE APP_OWNER=? AND APP_LINK_NAME=? AND COMP_LINK_NAME=?",
                new String[]{component.getAppOwner(), component.getAppLinkName(), component.getComponentLinkName()})) {
            return new JSONArray(c.moveToFirst() ? c.getString(0) : "[]");
        }
    }

    /** A label and an input per field, then Submit: the record goes to the server, or without network into the offline entries. */
    private void showFields(LinearLayout content, TextView messageView, ZCComponent component, JSONArray fields) {
        EditText[] inputs = new EditText[fields.length()];
        for (int i = 0; i < fields.length(); i++) {
            TextView label = new TextView(content.getContext());
            label.setText(fields.optJSONObject(i).optString("name"));
            content.addView(label, content.getChildCount() - 1);
            inputs[i] = new EditText(content.getContext());
            content.addView(inputs[i], content.getChildCount() - 1);
        }
        Button submit = new Button(content.getContext());
        submit.setText("Submit");
        content.addView(submit, content.getChildCount() - 1);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        submit.setOnClickListener(v -> {
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 0; i < inputs.length; i++) {
                values.put(fields.optJSONObject(i).optString("linkName"), inputs[i].getText().toString());
            }
            JSONObject record = new JSONObject(values);
            boolean online = ZCBaseUtil.isNetworkAvailable(v.getContext());
            new Thread(() -> {
                try {
                    String message;
                    if (online) {
                        message = "Record " + ZOHOCreator.INSTANCE.addRecord(component, record) + " added.";
                    } else {
                        ZOHOCreator.INSTANCE.getRecordDBHelper().addOfflineEntry(component, record.toString(), false);
                        message = "Saved offline; it is sent when the network is back.";
                    }
                    mainHandler.post(() -> {
                        messageView.setText(message);
                        for (EditText input : inputs) {
                            input.setText("");
                        }
                    });
                } catch (Exception e) {
                    mainHandler.post(() -> messageView.setText(String.valueOf(e.getMessage())));
                }
            }).start();
        });
    }
}
