// Stand-in for the SDK's form screen activity: a ZCBaseActivity that holds the FormFragment of the current form.
package com.zoho.creator.ui.form;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.zoho.creator.ui.base.ZCBaseActivity;

public class FormActivity extends ZCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.content + 1);
        setContentView(content);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(content.getId(), new FormFragment()).commit();
        }
    }
}
