// Stand-in for the SDK's AsyncTask: runs a ZCTaskInvoker's work off the main thread with its loader shown, then reports success or the error.
package com.zoho.creator.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zoho.creator.framework.exception.ZCException;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ZCAsyncTask<T> extends AsyncTask<T, Void, ZCException> {

    /** One background thread, so the SDK's tasks run one after another. */
    public static final Executor ZC_SERIAL_ASYNC_EXECUTOR = Executors.newSingleThreadExecutor();

    private final ZCTaskInvoker invoker;

    public ZCAsyncTask(ZCTaskInvoker invoker) {
        this.invoker = invoker;
    }

    private View findView(int id) {
        Context context = invoker.getContext();
        return (id != 0 && context instanceof Activity) ? ((Activity) context).findViewById(id) : null;
    }

    @Override
    protected void onPreExecute() {
        View reloadPage = findView(invoker.getReloadPageId());
        if (reloadPage != null) reloadPage.setVisibility(View.GONE);
        Context context = invoker.getContext();
        if (context instanceof Activity) {
            ZCBaseUtil.showProgressBar((Activity) context, findView(invoker.getProgressBarId()));
        }
    }

    @SafeVarargs
    @Override
    protected final ZCException doInBackground(T... params) {
        try {
            invoker.doInBackground();
            return null;
        } catch (ZCException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(ZCException e) {
        ZCBaseUtil.dismissProgressBar(findView(invoker.getProgressBarId()));
        if (e == null) {
            invoker.onPostExecute();
            return;
        }
        Context context = invoker.getContext();
        View reloadPage = findView(invoker.getReloadPageId());
        if (invoker.getShowCrouton()) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        } else if (reloadPage instanceof ViewGroup) {
            ZCBaseUtil.showReloadPageForKotlinCoroutine((Activity) context, (ViewGroup) reloadPage, e, null);
        } else {
            ZCBaseUtil.showAlertDialog(context, e.getMessage(), "");
        }
    }
}
