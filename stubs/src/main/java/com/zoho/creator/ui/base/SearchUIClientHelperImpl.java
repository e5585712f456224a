// Stand-in for the SDK's toolbar search UI: shows/hides a search layout in the toolbar's frame for the screen now holding it and forwards its events.
package com.zoho.creator.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.creator.ui.base.interfaces.SearchUICallback;
import com.zoho.creator.ui.base.interfaces.SearchUIClientHelper;

public class SearchUIClientHelperImpl implements SearchUIClientHelper {

    public SearchUICallback mSearchUICallback;
    private AppCompatActivity activity;
    private ZCFragment fragment;
    private final CustomSupportToolbar toolbar;
    private final FrameLayout toolbarFrameLayout;
    private final View searchLayoutHolderView;

    public SearchUIClientHelperImpl(AppCompatActivity activity, ZCFragment fragment, CustomSupportToolbar toolbar,
                                    FrameLayout toolbarFrameLayout, View searchLayoutHolderView, SearchUICallback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.toolbar = toolbar;
        this.toolbarFrameLayout = toolbarFrameLayout;
        this.searchLayoutHolderView = searchLayoutHolderView;
        this.mSearchUICallback = callback;
    }

    /** Hands the search UI to another screen. */
    public void changeCurrentHoldingObject(AppCompatActivity activity, ZCFragment fragment, SearchUICallback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.mSearchUICallback = callback;
    }

    public void searchTextChanged(String text) {
        if (mSearchUICallback != null) mSearchUICallback.onTextChanged(text);
    }

    public void searchButtonClicked(String text) {
        if (mSearchUICallback != null) mSearchUICallback.onEditorActionPerformed();
    }

    @Override
    public boolean isSearchUIShowing() {
        return searchLayoutHolderView.getParent() != null && searchLayoutHolderView.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean showSearchUI(ZCFragment fragment, String searchString, boolean animate) {
        if (fragment != null && fragment != this.fragment) return false;
        if (isSearchUIShowing()) return false;
        if (searchLayoutHolderView.getParent() == null) toolbarFrameLayout.addView(searchLayoutHolderView);
        searchLayoutHolderView.setVisibility(View.VISIBLE);
        EditText editText = findEditText(searchLayoutHolderView);
        if (editText != null) {
            editText.setText(searchString != null ? searchString : "");
            editText.setSelection(editText.getText().length());
            editText.requestFocus();
        }
        return true;
    }

    @Override
    public boolean hideSearchUI(ZCFragment fragment) {
        if (fragment != null && fragment != this.fragment) return false;
        if (!isSearchUIShowing()) return false;
        searchLayoutHolderView.setVisibility(View.GONE);
        ZCBaseUtil.hideSoftKeyboard(activity);
        return true;
    }

    @Override
    public void removeSearchUI(ZCFragment fragment) {
        if (fragment != null && fragment != this.fragment) return;
        toolbarFrameLayout.removeView(searchLayoutHolderView);
        if (toolbar.searchUIClientHelper == this) toolbar.searchUIClientHelper = null;
        mSearchUICallback = null;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
