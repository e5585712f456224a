/*
 * Lets the user choose which report and calendar components send push notifications. onCreate
 * reads the sections that were stored under a user-object key. It collects the report and calendar
 * components for the list and, separately, every component whose notifications are already on.
 * Done, in the toolbar or the menu, hands this activity as ZCTaskInvoker to a ZCAsyncTask.
 * doInBackground compares the checked rows with that starting set, and disables or enables
 * components through ZOHOCreator. When a rewrite of the section list reports false, doInBackground
 * deletes the cached section file and reloads the app details. onPostExecute closes the screen
 * with RESULT_OK.
 */
package com.brinerio.ioisupport;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.ZCTheme;
import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.framework.model.components.ZCComponentType;
import com.zoho.creator.framework.utils.ZOHOCreator;
import com.zoho.creator.ui.base.ZCAsyncTask;
import com.zoho.creator.ui.base.ZCBaseActivity;
import com.zoho.creator.ui.base.ZCBaseUtil;
import com.zoho.creator.ui.base.ZCTaskInvoker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComponentSelectForPushNotification extends ZCBaseActivity implements ZCTaskInvoker {
	/**
	 * Layout ids set in onCreate and read back through the getters below.
	 */
	private int progressBarId;
	private int reloadPageId;
	/**
	 * List reports and calendars in section order. This same list backs the adapter, so each
	 * adapter index is an index into it.
	 */
	List<ZCComponent> reportComponents = new ArrayList<ZCComponent>();
	Toolbar mToolbar = null;
	private ComponentsForPushNotificationAdapter adapter;
	/**
	 * A snapshot of components whose notifications were on when the screen opened, of any type.
	 * doInBackground compares it with the checked rows.
	 */
	private List<ZCComponent> enabledComponents = new ArrayList<ZCComponent>();

	@Override protected void onToggleOfflineAndOnlineMode(boolean currentMode, boolean newMode) {
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When this returns true, the app is restarted from the splash screen and none of the
		// setup below runs.
		if (ZCBaseUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}

		if (ZOHOCreator.INSTANCE.getCurrentApplication() != null) {
			ZCBaseUtil.setTheme(ZOHOCreator.INSTANCE.getCurrentApplication().getThemeColor(), this);
		}
		setContentView(R.layout.activity_component_select_for_push_notification);

		setProgressBarId(R.id.relativelayout_progressbar);
		setReloadPageId(R.id.networkerrorlayout);

		// added toolbar
		mToolbar = findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		ZCBaseUtil.setTitleBarFromTheme(this, mToolbar, 2, getString(R.string.sectionsettings_label_pushnotification));

		setListenerForToolBarButtons();

		// The sections must be stored under this key before the activity starts. A null list
		// throws at sections.size().
		List<ZCSection> sections = (List<ZCSection>) ZCBaseUtil.getUserObject("COMPONENTSELECTFORPUSHNOTIFICATION_ZCSECTIONS");

		//For notifications
		for (int k = 0; k < sections.size(); k++) {
			ZCSection tempSection = sections.get(k);

			List<ZCComponent> tempComponentList = tempSection.getComponents();
			for (int j = 0; j < tempComponentList.size(); j++) {
				ZCComponent comp = tempComponentList.get(j);
				if (comp.isListReportComponent() || comp.getType().equals(ZCComponentType.CALENDAR)) {
					reportComponents.add(comp);
				}
				// This test is separate from the type test, so an enabled component of another
				// type is in enabledComponents but has no row. With no row it can never be
				// checked, so the save pass disables it.
				if (comp.isNotificationEnabled()) {
					enabledComponents.add(comp);
				}
			}
		}

		ListView mListView = findViewById(R.id.list_view_component_select_push_notification);
		if (!ZCTheme.INSTANCE.isFilterGroupScreenGroupByScreenIsDividerRequired()) {
			mListView.setDivider(null);
		}
		View headerView = getLayoutInflater().inflate(R.layout.layout_header_push_notification_select, null);
		// Exactly one report gets the single-report instruction. Any other count gets the
		// many-reports text.
		if (reportComponents != null && reportComponents.size() == 1) {
			TextView tv = headerView.findViewById(R.id.formsharedwithnonedisp);
			tv.setText(getString(R.string.appsettings_pushnotification_instruction));
		} else {
			TextView tv = headerView.findViewById(R.id.formsharedwithnonedisp);
			tv.setText(getString(R.string.appsettings_pushnotification_morethanonereportinstruction));
		}

		if (reportComponents != null && reportComponents.size() > 0) {
			// The header is added only when there is at least one row, and it is not selectable.
			// That is why row clicks subtract 1 from the position.
			mListView.addHeaderView(headerView, null, false);
		}
		adapter = new ComponentsForPushNotificationAdapter(this, reportComponents);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header view
				adapter.toggleChecked(position - 1);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.view_del, menu);
		menu.findItem(R.id.menu_option).setEnabled(true);

		// Returning false keeps the inflated menu from being shown. Save and cancel are reached
		// through the toolbar layouts wired in setListenerForToolBarButtons.
		return false;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_option) {
			ZCAsyncTask boxTask = new ZCAsyncTask(this);
			ZCBaseUtil.setLoaderType(999);
			boxTask.execute();
			return true;
		}
		if (itemId == R.id.menu_cancel) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPostExecute() {
		this.setResult(RESULT_OK);
		this.finish();
	}

	@Override
	public void doInBackground() throws ZCException {
		// Both passes send one batch to ZOHOCreator, using the first component's app owner and app
		// link name for the whole batch.
		List<ZCComponent> checkedItems = adapter.getCheckedItems();
		List<ZCComponent> componentsToDisable = new ArrayList<ZCComponent>();

		HashMap<String, Boolean> compStatusMap = new HashMap<String, Boolean>();

		/**
		 * Disable the previously enabled components which are no longer checked
		 */
		boolean isRecAlreadyChecked = false; //Selected record is already checked, so no need to rewrite the section list
		boolean disabled = false, enabled = false;
		if (enabledComponents.size() > 0) {
			for (int i = 0; i < enabledComponents.size(); i++) {
				// A component is disabled when its link name differs from every checked item. For
				// example, with 3 checked items and no match, mismatchCount reaches 3, which
				// equals the size. With no checked items, 0 equals 0, so every enabled component
				// is disabled.
				int mismatchCount = 0;
				for (int j = 0; j < checkedItems.size(); j++) {
					if (!enabledComponents.get(i).getComponentLinkName().equals(checkedItems.get(j).getComponentLinkName())) {
						mismatchCount++;
					}
				}
				if (mismatchCount == checkedItems.size()) {
					componentsToDisable.add(enabledComponents.get(i));
				}
			}
			if (componentsToDisable.size() > 0) {
				String appOwner = componentsToDisable.get(0).getAppOwner();
				String appLinkName = componentsToDisable.get(0).getAppLinkName();
				compStatusMap = ZOHOCreator.enablePushNotificationForReport(componentsToDisable, appLinkName, appOwner, "disable");
				// disabled becomes true when the section-list rewrite returns false. That later
				// triggers deleting the cache and reloading.
				disabled = !ZOHOCreator.INSTANCE.rewriteSectionListFileAfterNotification(appOwner, appLinkName, compStatusMap, ZOHOCreator.INSTANCE.getCurrentSectionList(), false);
			}
			// A single checked component that was already enabled needs no enabling again
			if (checkedItems.size() == 1) {

				for (int i = 0; i < checkedItems.size(); i++) {
					ZCComponent component = checkedItems.get(i);
					for (int j = 0; j < enabledComponents.size(); j++) {
						// This match ignores case, while the disable pass above compares link
						// names exactly.
						if (component.getComponentLinkName().equalsIgnoreCase(enabledComponents.get(j).getComponentLinkName())) {
							isRecAlreadyChecked = true;
							break;
						}
					}
					if (isRecAlreadyChecked) {
						break;
					}
				}

			}

		}

		// With one checked item that was already enabled, enabling is skipped. With two or more
		// checked items, or when nothing was enabled at the start, every checked item is sent with
		// "enable", including ones already on.
		if (!isRecAlreadyChecked && checkedItems.size() > 0) {
			String appOwner = checkedItems.get(0).getAppOwner();
			String appLinkName = checkedItems.get(0).getAppLinkName();
			compStatusMap = ZOHOCreator.enablePushNotificationForReport(checkedItems, appLinkName, appOwner, "enable");
			File sectionListFile = new File(getFilesDir() + "/sections_" + appOwner + "_" + appLinkName + "List.xml");
			enabled = !ZOHOCreator.INSTANCE.rewriteSectionListFileAfterNotification(appOwner, appLinkName, compStatusMap, ZOHOCreator.INSTANCE.getCurrentSectionList(), true);
		}
		// Runs when either rewrite returned false, and uses the current application's owner and
		// link name rather than the components'.
		if (enabled || disabled) {
			String appOwner = ZOHOCreator.INSTANCE.getCurrentApplication().getAppOwner();
			String appLinkName = ZOHOCreator.INSTANCE.getCurrentApplication().getAppLinkName();
			// For example, owner o and app a give filesDir/sections_o_aList.xml. Deleting this
			// file before getSelectedApplicationDetails means the section list is not read from
			// this cache.
			File file = new File(getFilesDir() + "/sections_" + appOwner + "_" + appLinkName + "List.xml");
			if (file.exists()) {
				file.delete();
			}

			ZOHOCreator.getSelectedApplicationDetails(ZOHOCreator.INSTANCE.getCurrentApplication(), false);
		}
	}

	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}

	public int getProgressBarId() {
		return progressBarId;
	}

	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}

	public int getReloadPageId() {
		return reloadPageId;
	}

	/**
	 * Does nothing when there is no toolbar. Done follows the same save path as the menu option,
	 * and cancel goes back.
	 */
	public void setListenerForToolBarButtons() {
        if (mToolbar != null) {

            RelativeLayout doneActionLayout = mToolbar.findViewById(R.id.doneActionLayout);
            RelativeLayout backCancelActionLayout = mToolbar.findViewById(R.id.backCancelActionLayout);

            doneActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ZCAsyncTask boxTask = new ZCAsyncTask(ComponentSelectForPushNotification.this);
                    ZCBaseUtil.setLoaderType(999);
                    boxTask.execute();
                }
            });

            backCancelActionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });


        }
    }

	/**
	 * The crouton flag is ignored, and getShowCrouton always reports false.
	 */
	@Override
	public void setShowCrouton(boolean showCrouton) {
	}

	@Override
	public boolean getShowCrouton() {
		return false;
	}

	@Override
	public Context getContext() {
		return this;
	}
}
