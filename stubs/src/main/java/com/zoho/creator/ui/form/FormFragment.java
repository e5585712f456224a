// Stand-in for the SDK's form screen: a ZCFragment that shows the current form's name; leaving it can be set to ask first (exitFormWithAlert).
package com.zoho.creator.ui.form;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCFragment;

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
    }
}
