// Stand-in for the SDK's records database interface: what the app's records database (offline components, offline setup queue, pending installs, notifications, server URLs) answers.
package com.zoho.creator.framework.interfaces;

import com.zoho.creator.framework.databases.user.UserDatabase;
import com.zoho.creator.framework.model.ZCApplication;
import com.zoho.creator.framework.model.ZCNotification;
import com.zoho.creator.framework.model.ZCSection;
import com.zoho.creator.framework.model.components.ZCComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public interface ZCRecordsDBHelper {

    /** Filters of the offline setup queue. */
    class OfflineSetupQueryConstraints {

        private int setupTypeFilter = -1;

        /** Setup type the rows must have; -1 for any. */
        public int getSetupTypeFilter() {
            return setupTypeFilter;
        }

        public void setSetupTypeFilter(int setupTypeFilter) {
            this.setupTypeFilter = setupTypeFilter;
        }
    }

    boolean isAllTablesDeleted();

    boolean isTableAvailable(String tableName);

    UserDatabase getUserDatabaseImpl();

    List<String> getAllAccessedServerUrls();

    void addToAccessedServerURLs(String serverURL);

    void insertNewNotificationInTable(String rfid);

    /** The notifications received, newest first. */
    List<ZCNotification> getNotificationList();

    /** Fills the application's stored properties (theme, icon, category, ...) from the apps table. */
    void setApplicationSpecificPropertiesFromZCAppTable(ZCApplication application);

    /** Keys owner + "_SPLIT_" + link name of the applications stored offline. */
    Vector<String> getOfflinedApplicationList();

    /** Applications stored offline, each with its offline components; null owner / link name for all. */
    List<ZCApplication> getOfflineApplicationListWithComponents(String appOwner, String appLinkName);

    ZCComponent getOfflineComponentForReport(ZCComponent component);

    ZCComponent getOfflineComponentForForm(ZCComponent component);

    String getSavedViewTableName(String appLinkName, String appOwner, String componentLinkName);

    boolean isDownloadCompletedForView(String tableName);

    /** Drops the report's stored offline copy. */
    void deleteSavedView(String appLinkName, String appOwner, String componentLinkName);

    /** Drops the form's stored offline copy. */
    void deleteOfflineForm(String appLinkName, String appOwner, String componentLinkName);

    /** Rows (TABLE_NAME, VIEW_DISP_NAME, ...) of the offline reports whose file download was paused. */
    List<HashMap<String, String>> getFileDownloadPausedViewTableNamesInfo();

    void updateValuesInOfflineViewsDetailTable(String table, String value, String column, String viewTableName);

    /** Components of the components table, as the app's cached component rows. */
    List<Object> getComponentsInfoListFromComponetsTable();

    /** Keeps the application's components in the components table (replacing the ones kept before). */
    void insertComponentsIntoComponentsTable(ZCApplication application, List<ZCSection> sections);

    int getAllFailedEntriesCount();

    /** Components with offline entries: failed ones when isFailedEntries, else the ones not yet synced. */
    List<ZCComponent> getComponentsWithOfflineEntries(boolean isFailedEntries);

    /** Display texts of the component's offline entries (failed or unsynced), in stored order. */
    List<String> getOfflineEntries(ZCComponent component, boolean isFailedEntries);

    /** Deletes the component's offline entry at the given position of getOfflineEntries. */
    void deleteOfflineEntry(ZCComponent component, boolean isFailedEntries, int position);

    /** Stores an entry of the component (its text as getOfflineEntries gives it) as failed when isFailedEntry, else as not yet synced. */
    void addOfflineEntry(ZCComponent component, String entryText, boolean isFailedEntry);

    int getOfflineUnsyncedEntriesCount();

    /** True when components are stored offline; with onlyOldEntries, only those not yet queued in the offline setup table. */
    boolean isOfflineComponentsAvailable(boolean onlyOldEntries);

    /** Queues the offline components for syncing; with onlyOldEntries, only those not yet queued. */
    void initializeOfflineSetupTableForSync(boolean onlyOldEntries);

    /** Queued applications, each with the queued components as its offline component list. */
    List<ZCApplication> getJobInfoListForOfflineSyncing(OfflineSetupQueryConstraints constraints);

    boolean isOfflineSetupIsPendingForAnyComponent(OfflineSetupQueryConstraints constraints);

    /** Queues the component for offline setup with the given setup type. */
    void addToOfflineSetupTable(ZCApplication application, ZCComponent component, int setupType);

    void removeFromOfflineSetupTable(ZCApplication application, ZCComponent component);

    void changeStatusOfOfflineSetupTable(ZCApplication application, ZCComponent component, int status);

    void insertPendingGalleryAppInstallationInfo(String taskId, String loginName, String appLinkName, String appName, int themeColor, String appIconText);

    /** Pending gallery installs as applications carrying their installation task id. */
    List<ZCApplication> getPendingGalleryAppsInstallationInfo();

    void removePendingGalleryAppsInstallationInfo(List<String> taskIds);
}
