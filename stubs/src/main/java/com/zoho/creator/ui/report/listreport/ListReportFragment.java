// Stand-in for the SDK's list report screen: a ZCFragment that shows the current report's name and its record count, loaded off the main thread; a load error shows in a Snackbar.
package com.zoho.creator.ui.report.listreport;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.framework.utils.ZOHOCreatorReportUtil;
import com.zoho.creator.ui.base.ZCFragment;

public class ListReportFragment extends ZCFragment {

    private LinearLayout fragmentView;
    private Snackbar snackbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = new LinearLayout(inflater.getContext());
        fragmentView.setOrientation(LinearLayout.VERTICAL);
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
        final ZCComponent component = ZOHOCreator.INSTANCE.getCurrentComponent();
        fragmentView.removeAllViews();
        TextView title = new TextView(fragmentView.getContext());
        title.setTextSize(20);
        title.setText(component == null ? "" : component.getComponentName());
        fragmentView.addView(title);
        if (component == null) {
            return;
        }
        final TextView countView = new TextView(fragmentView.getContext());
        fragmentView.addView(countView);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final int count = ZOHOCreatorReportUtil.INSTANCE.getRecordsCountForReport(component, true);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            countView.setText(count + (count == 1 ? " record" : " records"));
                        }
                    });
                } catch (final ZCException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fragmentView.isAttachedToWindow()) {
                                snackbar = Snackbar.make(fragmentView, String.valueOf(e.getMessage()), Snackbar.LENGTH_INDEFINITE);
                                snackbar.show();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /** Closes the open drawer; true as the back press is handled. */
    public boolean interceptBackPressed(DrawerLayout drawerLayout) {
        dismissSnackBar();
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        return true;
    }

    public void dismissSnackBar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }
}
