// Stand-in for the SDK's interface of a screen whose work a ZCAsyncTask runs in the background.
package com.zoho.creator.ui.base;

import android.content.Context;

import com.zoho.creator.framework.exception.ZCException;

public interface ZCTaskInvoker {
    void doInBackground() throws ZCException;

    void onPostExecute();

    int getProgressBarId();

    int getReloadPageId();

    void setShowCrouton(boolean showCrouton);

    boolean getShowCrouton();

    Context getContext();
}
