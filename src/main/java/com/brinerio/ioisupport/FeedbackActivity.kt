/*
 * Wires the layout to FeedbackViewModel. The picked application and submitStatus are observed to
 * update two text views and the menu, and action_done hands the trimmed message to sendFeedback.
 * The picker fragment is added over the form on the back stack, and the form reappears when that
 * stack empties. The ViewModel survives rotation, so a send in progress keeps its status.
 */
package com.brinerio.ioisupport

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Takes a feedback message and, optionally, one of the user's own applications to share for edit
 * access (picked in SelectFeedbackApplicationFragment), and sends them with action_done.
 */
class FeedbackActivity : ZCBaseActivity() {

    private lateinit var viewModel: FeedbackViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        ZCBaseUtil.setTitleBarFromTheme(this, findViewById<Toolbar>(R.id.activityToolBar), 1, getString(R.string.feedback_label_title))
        findViewById<View>(R.id.backCancelActionLayout).setOnClickListener { onBackPressed() }
        // Scoped to this activity, so any fragment that obtains it from this activity shares the
        // same instance.
        viewModel = ViewModelProvider(this).get(FeedbackViewModel::class.java)

        val formLayout = findViewById<View>(R.id.feedback_form_layout)
        val editAccessTextView = findViewById<TextView>(R.id.feedback_edit_access_app_textview)
        val statusTextView = findViewById<TextView>(R.id.feedback_status_textview)

        // The form is hidden while the application picker is on top of it.
        supportFragmentManager.addOnBackStackChangedListener {
            // E.g. one picker on the stack gives a count of 1 and hides the form; popping back to
            // 0 shows it again.
            formLayout.visibility = if (supportFragmentManager.backStackEntryCount == 0) View.VISIBLE else View.GONE
        }
        editAccessTextView.setOnClickListener {
            supportFragmentManager.beginTransaction()
                .add(R.id.feedback_fragment_place, SelectFeedbackApplicationFragment.newInstance())
                .addToBackStack(null).commit()
        }
        viewModel.editAccessApplication.observe(this) {
            // Null, before any pick, shows the prompt text instead of a name.
            editAccessTextView.text = it?.appName ?: getString(R.string.feedback_label_shareappforeditaccess)
        }
        viewModel.submitStatus.observe(this) {
            statusTextView.text = when (it) {
                1 -> getString(R.string.feedback_message_sending)
                2 -> getString(R.string.feedback_message_sent)
                3 -> getString(R.string.feedback_message_failed)
                else -> ""
            }
            // Rebuilding the menu re-runs onPrepareOptionsMenu, which disables done while the
            // status is 1.
            invalidateOptionsMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.feedback, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Disabled only while sending, so after a success or a failure the message can be sent
        // again.
        menu.findItem(R.id.action_done).isEnabled = viewModel.submitStatus.value != 1
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_done) {
            val message = findViewById<EditText>(R.id.feedback_message_edittext).text.toString().trim()
            // A blank or whitespace-only message is ignored, but the press is still consumed.
            if (message.isNotEmpty()) {
                viewModel.sendFeedback(message)
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
