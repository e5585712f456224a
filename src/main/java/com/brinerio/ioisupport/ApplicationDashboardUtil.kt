/*
 * Stateless helpers the dashboard uses to prepare and walk its section list: adding a Settings
 * section, finding components by link name, picking the first component to open, and turning a
 * component into a fragment or an activity launch. Section lists come from getSectionListForUser,
 * which sets the chosen language in the framework before fetching. Several helpers change the list
 * they are given in place, so callers must pass mutable lists. Offline entry counts are read from
 * the records database into a model for the dashboard's view model.
 */
package com.brinerio.ioisupport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brinerio.ioisupport.viewmodel.ApplicationDashboardViewModel
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.form.FormFragment
import com.zoho.creator.ui.report.listreport.ListReportFragment
import java.util.Locale

/**
 * Section list helpers shared by the application dashboard, its four layouts and the splash screens.
 */
object ApplicationDashboardUtil {

    /**
     * Link name of the Settings section and of its single component, both created by
     * addOtherSectionsToZCSections.
     */
    private const val SETTINGS_LINK_NAME = "zc_app_settings"

    /**
     * Switches the locale and direction of the context to the language chosen for the application.
     */
    fun applyTranslation(activity: Activity, zcApp: ZCApplication?) {
        if (zcApp == null) return
        // The code has the form "<translation code>_<language>"; the language part is applied.
        val languageCodes = MobileUtil.getLanguageCode(zcApp, Locale.US.language, activity).split("_")
        // A code without "_" has only one part and falls back to the US language, "en".
        MobileUtil.changeLang(if (languageCodes.size >= 2) languageCodes[1] else Locale.US.language, activity, zcApp)
    }

    /**
     * True when the list is not empty and its components belong to the application.
     */
    fun isSectionListIsSectionListOfApplication(zcApp: ZCApplication, sectionList: List<ZCSection>?): Boolean {
        // Only the first component is compared; sections without components are skipped, and a
        // null list or a list of empty sections gives false.
        val component = sectionList?.flatMap { it.componentsWithSameInstance }?.firstOrNull() ?: return false
        return component.appOwner == zcApp.appOwner && component.appLinkName == zcApp.appLinkName
    }

    /**
     * Appends the application's Settings section when the application has languages to choose from.
     * Adds nothing when the section is already there.
     */
    fun addOtherSectionsToZCSections(context: Context, zcApp: ZCApplication, sectionList: List<ZCSection>) {
        // An application with one language or none gets no Settings section.
        if (isSettingsSectionAdded(sectionList) || zcApp.languages.size < 2) return
        val settingsName = context.getString(R.string.ui_label_settings)
        // The casts below need both the section's component list and sectionList to be mutable at
        // run time; the new section is appended at the end.
        val section = ZCSection(zcApp.appOwner!!, zcApp.appLinkName!!, settingsName, SETTINGS_LINK_NAME)
        (section.componentsWithSameInstance as MutableList<ZCComponent>).add(
            ZCComponent(zcApp.appOwner!!, zcApp.appLinkName!!, ZCComponentType.SETTINGS, settingsName, SETTINGS_LINK_NAME, -1)
        )
        (sectionList as MutableList<ZCSection>).add(section)
    }

    fun isSettingsSectionAdded(sectionList: List<ZCSection>): Boolean {
        // The section is recognised by component type, not by link name.
        return sectionList.any { section -> section.componentsWithSameInstance.any { it.type == ZCComponentType.SETTINGS } }
    }

    fun removeEmptySection(sectionList: MutableList<ZCSection>) {
        // Removes in place; a section that holds only hidden components has a non-empty list and
        // stays.
        sectionList.removeAll { it.componentsWithSameInstance.isEmpty() }
    }

    /**
     * The component of the list with the same link name (visible or hidden), keeping the given
     * component's query string; null when none matches.
     */
    fun getComponentFromSectionList(sectionList: List<ZCSection>?, zcComponent: ZCComponent): ZCComponent? {
        return getComponentFromLinkName(sectionList ?: return null, zcComponent.componentLinkName, zcComponent.queryString)
    }

    /**
     * One column layouts (1, 6) open a component only when the application has just one; the other
     * layouts open the first visible component.
     */
    fun getInitialComponentToLoad(context: Context, sectionList: List<ZCSection>?, layoutType: Int): ZCComponent? {
        val components = ArrayList<ZCComponent>()
        // Hidden sections and hidden components are left out of the candidates.
        fillAllComponentsFromSectionList(components, sectionList ?: return null)
        if (layoutType == 1 || layoutType == 6) {
            // sectionList.size counts hidden sections too; e.g. one section with one visible
            // component returns that component, while one section with two returns null.
            return if (sectionList.size == 1 && components.size == 1) components[0] else null
        }
        return components.firstOrNull()
    }

    /**
     * The component with the link name, carrying the query string when one is given; null when none matches.
     */
    fun getComponentFromLinkName(sectionList: List<ZCSection>, linkName: String?, queryString: String?): ZCComponent? {
        val component = findComponent(sectionList, linkName) ?: return null
        // Without a query string the list's own object is returned; with one, a new component is
        // built that carries it.
        if (queryString == null) return component
        return ZCComponent(component.appOwner, component.appLinkName, component.type, component.componentName, component.componentLinkName, -1, queryString)
    }

    private fun findComponent(sectionList: List<ZCSection>?, linkName: String?): ZCComponent? {
        sectionList?.forEach { section ->
            (section.componentsWithSameInstance + section.hiddenComponents).forEach {
                if (it.componentLinkName == linkName) return it
            }
        }
        return null
    }

    /**
     * From the server when online, else the sections stored for offline use. Throws ZCException.
     */
    fun getSectionListForUser(context: Context, zcApp: ZCApplication, isNetworkAvailable: Boolean): MutableList<ZCSection> {
        val userSelectedLanguage = MobileUtil.getUserSelectedLanguageFromSharedPreferences(context, zcApp)
        // This runs before the fetch, so the framework already holds the user's language when it
        // loads the details.
        if (userSelectedLanguage != null) {
            ZOHOCreator.setSelectedLanguageForApplication(zcApp.appLinkName!!, zcApp.appOwner!!, userSelectedLanguage)
        }
        val sectionList = ZOHOCreator.getSelectedApplicationDetails(zcApp, isNetworkAvailable)
        // The result is a new mutable list, which addOtherSectionsToZCSections and
        // removeEmptySection need.
        return MobileUtil.doWorkOnComponentsForOfflineAndReturnSectionList(isNetworkAvailable, zcApp, sectionList).toMutableList()
    }

    /**
     * Puts the icon font glyph of the section or of the component's type in the text view.
     */
    fun setSectionOrComponentIconInTextView(context: Context, item: Any?, textView: TextView) {
        // Sections are tested first; an item that is neither a section nor a component leaves the
        // text unchanged, and component types not listed get the report glyph.
        val iconId = when {
            item is ZCSection -> R.string.icon_section
            item !is ZCComponent -> return
            item.type == ZCComponentType.FORM -> R.string.icon_form
            item.type == ZCComponentType.CALENDAR -> R.string.icon_calendar
            item.type == ZCComponentType.SETTINGS -> R.string.icon_settings
            item.type == ZCComponentType.GLOBAL_SEARCH -> R.string.icon_search
            else -> R.string.icon_report
        }
        textView.text = context.getString(iconId)
    }

    /**
     * Adds the visible components of the visible sections, in order.
     */
    fun fillAllComponentsFromSectionList(components: MutableList<ZCComponent>, sectionList: List<ZCSection>) {
        for (section in sectionList) {
            if (section.isHidden) continue
            section.componentsWithSameInstance.filterTo(components) { !it.isComponentHidden }
        }
    }

    /**
     * The screen of the component inside the dashboard: a form, the application settings or a report.
     */
    fun getFragmentForComponent(sectionList: List<ZCSection>, zcComponent: ZCComponent, arguments: Bundle?, isPendingLoad: Boolean): Fragment? {
        // Falls back to the given component when the list has no match.
        val component = getComponentFromSectionList(sectionList, zcComponent) ?: zcComponent
        val fragment = when (component.type) {
            ZCComponentType.FORM -> FormFragment()
            ZCComponentType.SETTINGS -> AppSettingsFragment()
            // These types get no fragment, and the arguments are not used.
            ZCComponentType.UNKNOWN, ZCComponentType.GLOBAL_SEARCH -> return null
            else -> ListReportFragment()
        }
        fragment.arguments = arguments
        return fragment
    }

    /**
     * Opens the component's own screen; the application settings open for result 998.
     */
    fun startComponentIntent(activity: Activity, fragment: Fragment, sectionList: List<ZCSection>, zcComponent: ZCComponent, zohoUser: ZOHOUser?, isPendingLoad: Boolean) {
        val component = getComponentFromSectionList(sectionList, zcComponent) ?: zcComponent
        // Settings is started from the activity so that its result reaches the activity; other
        // components are started from the fragment.
        if (component.type == ZCComponentType.SETTINGS) {
            activity.startActivityForResult(Intent(activity, ApplicationSettingsActivity::class.java), 998)
            return
        }
        ZOHOCreator.setCurrentComponent(component)
        val intent = Intent(activity, ZCBaseUtil.chooseActivity(component.type))
        intent.putExtra("ZOHOUSER", zohoUser)
        // A load the user did not tap (restored or from a link) opens without an animation.
        if (isPendingLoad) intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        fragment.startActivity(intent)
    }

    /**
     * Failed entries when online (they did not sync), offline entries waiting for the network otherwise.
     */
    fun getOfflineEntriesDetails(context: Context): ApplicationDashboardViewModel.OfflineEntryDataModel {
        // Network availability alone decides which count is read and how the model is flagged.
        val isFailedEntries = ZCBaseUtil.isNetworkAvailable(context)
        val dbHelper = ZOHOCreator.getRecordDBHelper()
        // Without the database or its offline table the count is 0.
        if (dbHelper == null || !dbHelper.isTableAvailable("offline_action")) {
            return ApplicationDashboardViewModel.OfflineEntryDataModel(0, isFailedEntries)
        }
        val count = if (isFailedEntries) dbHelper.allFailedEntriesCount else dbHelper.offlineUnsyncedEntriesCount
        val model = ApplicationDashboardViewModel.OfflineEntryDataModel(count, isFailedEntries)
        // The single component is looked up only when exactly one entry exists; e.g. a count of 3
        // leaves it null.
        if (count == 1) {
            model.singleComponentReference = dbHelper.getComponentsWithOfflineEntries(isFailedEntries).firstOrNull()
        }
        return model
    }
}
