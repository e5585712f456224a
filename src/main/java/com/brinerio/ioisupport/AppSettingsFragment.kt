/*
 * Builds a single-choice list of the current application's languages, each shown under its own
 * locale's name, with the stored choice checked. Tapping a different language writes it to the
 * app's preferences and to the framework, then tells the host activity to apply it; only the two
 * known host activity types react. A separate text view opens the push notification chooser for a
 * result, after handing it the section list.
 */
package com.brinerio.ioisupport

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.brinerio.ioisupport.sectionlist.ApplicationDashboardActivityKt
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil
import java.util.Locale

/**
 * Lets the user choose the language of the current application. A new choice is stored and the
 * host applies it (executeTranslationChanges). Push notification opens the choice of the reports
 * that notify (ComponentSelectForPushNotification).
 */
class AppSettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.app_settings_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a current application the view stays empty and no listeners are attached.
        val zcApp = ZOHOCreator.getCurrentApplication() ?: return
        view.findViewById<View>(R.id.appPushNotificationTextView).setOnClickListener {
            // The chooser reads the current application's sections from this user object.
            ZCBaseUtil.setUserObject("COMPONENTSELECTFORPUSHNOTIFICATION_ZCSECTIONS", ZOHOCreator.getCurrentSectionList())
            startActivityForResult(Intent(requireContext(), ComponentSelectForPushNotification::class.java), PUSH_NOTIFICATION_REQUEST_CODE)
        }
        val languages = zcApp.languages
        // Tags use '_', so "fr_CA" becomes "fr-CA" and shows as "français (Canada)", the name in
        // that language itself.
        val languageNames = languages.map { Locale.forLanguageTag(it.replace('_', '-')).let { locale -> locale.getDisplayName(locale) } }
        val listView = view.findViewById<ListView>(R.id.appLanguagesListView)
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, languageNames)
        val selectedLanguage = MobileUtil.getUserSelectedLanguageFromSharedPreferences(requireContext(), zcApp)
        // A stored choice that is null or not in the list gives index -1, which is raised to 0, so
        // the first row is checked.
        listView.setItemChecked(languages.indexOf(selectedLanguage).coerceAtLeast(0), true)
        listView.setOnItemClickListener { _, _, position, _ ->
            val language = languages[position]
            // selectedLanguage is read once, when the view is created, so only taps on that
            // original choice are ignored.
            if (language == selectedLanguage) return@setOnItemClickListener
            MobileUtil.setUserSelectedLanguageInSharedPreferences(requireContext(), zcApp, language)
            ZOHOCreator.setSelectedLanguageForApplication(zcApp.appLinkName!!, zcApp.appOwner!!, language)
            when (val host = activity) {
                is ApplicationSettingsActivity -> host.executeTranslationChanges()
                is ApplicationDashboardActivityKt -> host.executeTranslationChanges()
            }
        }
    }

    companion object {
        private const val PUSH_NOTIFICATION_REQUEST_CODE = 1001
    }
}
