// Stand-in for the SDK's record detail screen: a ZCBaseActivity that shows the record it was opened for (a push notification's title, message and record id, or the current report's name).
package com.zoho.creator.ui.report.base;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.creator.framework.model.ZCNotification;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCBaseActivity;

public class DetailViewListActivity extends ZCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        ZCNotification notification = getIntent().getParcelableExtra("ZC_NOTIFICATION");
        if (notification != null) {
            addText(content, notification.getTitle(), 20);
            addText(content, notification.getNotificationMessage(), 16);
            addText(content, getIntent().getStringExtra("RFIDCONTENT"), 14);
        } else {
            ZCComponent component = ZOHOCreator.INSTANCE.getCurrentComponent();
            addText(content, component == null ? null : component.getComponentName(), 20);
        }
        setContentView(content);
    }

    private void addText(LinearLayout content, String text, int textSize) {
        if (text == null) {
            return;
        }
        TextView textView = new TextView(this);
        textView.setTextSize(textSize);
        textView.setText(text);
        content.addView(textView);
    }
}
