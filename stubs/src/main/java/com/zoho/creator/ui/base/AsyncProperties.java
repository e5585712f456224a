// Stand-in for the SDK's async call settings: which loader and error layouts an executeAsync call drives, and how errors are reported.
package com.zoho.creator.ui.base;

import com.zoho.creator.ui.base.viewmodel.BaseViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class AsyncProperties {

    private final BaseViewModel viewModel;
    private int progressbarId;
    private int networkErrorId;
    private int actionID;
    private int loaderType;
    private String loaderText;
    private boolean showLoading = true;
    private boolean showCrouton;
    private boolean showAlertDialogForErrorOccurredCase;
    private boolean finishActivityWhileCancelingErrorReporting;
    private Function0<Unit> retryFun;

    public AsyncProperties(BaseViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /** The view model whose shared status LiveData reports this call, or null. */
    BaseViewModel boundViewModel() { return viewModel; }

    public int getProgressbarId() { return progressbarId; }
    public void setProgressbarId(int progressbarId) { this.progressbarId = progressbarId; }

    public int getNetworkErrorId() { return networkErrorId; }
    public void setNetworkErrorId(int networkErrorId) { this.networkErrorId = networkErrorId; }

    public int getActionID() { return actionID; }
    public void setActionID(int actionID) { this.actionID = actionID; }

    public int getLoaderType() { return loaderType; }
    public void setLoaderType(int loaderType) { this.loaderType = loaderType; }

    public String getLoaderText() { return loaderText; }
    public void setLoaderText(String loaderText) { this.loaderText = loaderText; }

    public boolean getShowLoading() { return showLoading; }
    public void setShowLoading(boolean showLoading) { this.showLoading = showLoading; }

    public boolean getShowCrouton() { return showCrouton; }
    public void setShowCrouton(boolean showCrouton) { this.showCrouton = showCrouton; }

    public boolean getShowAlertDialogForErrorOccurredCase() { return showAlertDialogForErrorOccurredCase; }
    public void setShowAlertDialogForErrorOccurredCase(boolean show) { this.showAlertDialogForErrorOccurredCase = show; }

    public boolean getFinishActivityWhileCancelingErrorReporting() { return finishActivityWhileCancelingErrorReporting; }
    public void setFinishActivityWhileCancelingErrorReporting(boolean finish) { this.finishActivityWhileCancelingErrorReporting = finish; }

    public Function0<Unit> getRetryFun() { return retryFun; }
    public void setRetryFun(Function0<Unit> retryFun) { this.retryFun = retryFun; }
}
