/*
 * Builds everything in onCreate around ApprovalDetailsViewModel. A coroutine in the view model's
 * scope loads the task list, a tap passes the task's identifiers to init and fetches its details,
 * and the buttons send an action together with the typed comment. One observer of asyncStatus
 * handles both kinds of result and tells an action apart by a non-null response. After an action
 * the list loads again, so tasks and the adapter must stay in step.
 */
package com.brinerio.ioisupport

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.framework.model.components.report.ZCApprovalTask
import com.zoho.creator.framework.model.components.report.ZCRecordApprovalElement
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.executeAsync

import kotlinx.coroutines.launch

/**
 * Opened for an approvals component (the current component): lists the application's records
 * waiting for approval (or already acted on), shows a tapped record's approval details through
 * ApprovalDetailsViewModel, and approves or rejects a pending one with a comment.
 */
class ApprovalTasksActivity : ZCBaseActivity() {

    private lateinit var viewModel: ApprovalDetailsViewModel
    /**
     * Holds the tasks in the same order as the adapter's titles, so a tapped row's position
     * indexes this list.
     */
    private val tasks = ArrayList<ZCApprovalTask>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_tasks)
        viewModel = ViewModelProvider(this).get(ApprovalDetailsViewModel::class.java)
        val component = ZOHOCreator.currentComponent
        val listView = findViewById<ListView>(R.id.approval_tasks_listview)
        val detailsTextView = findViewById<TextView>(R.id.approval_details_textview)
        val commentEditText = findViewById<EditText>(R.id.approval_comment_edittext)
        val actionsLayout = findViewById<View>(R.id.approval_actions_layout)
        // With no current component only the message is shown: no listeners are attached and
        // nothing loads.
        if (component == null) {
            detailsTextView.text = getString(R.string.approval_message_norecords)
            return
        }
        // Decides both which tasks are fetched and whether the approve and reject buttons can
        // show.
        val isPending = component.type == ZCComponentType.APPROVALS_PENDING
        val properties = AsyncProperties(null).apply {
            progressbarId = R.id.relativelayout_progressbar
            networkErrorId = R.id.networkerrorlayout
        }
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ArrayList())
        listView.adapter = adapter
        // Kept as a lambda so the same load runs at start and again after each action.
        val loadTasks = {
            viewModel.viewModelScope.launch {
                // A null result from executeAsync ends the load and leaves the list as it was.
                val loaded = executeAsync(this@ApprovalTasksActivity, properties) {
                    ZOHOCreator.getApprovalTasks(component.appOwner, component.appLinkName, isPending)
                } ?: return@launch
                // Tasks and adapter are replaced together so that row positions keep matching.
                tasks.clear()
                tasks.addAll(loaded)
                adapter.clear()
                adapter.addAll(loaded.map { it.title })
                // An action's message stays when the reloaded list is empty.
                if (loaded.isEmpty() && detailsTextView.text.isEmpty()) detailsTextView.text = getString(R.string.approval_message_norecords)
            }
        }
        listView.setOnItemClickListener { _, _, position, _ ->
            val task = tasks[position]
            viewModel.init(component.appOwner, component.appLinkName, task.formLinkName, task.recordId, task.approvalId)
            viewModel.getApprovalDetails(this, properties)
        }
        viewModel.asyncStatus.observe(this) {
            // Only status 2 is acted on; any other value is ignored here.
            if (it != 2) return@observe
            val response = viewModel.response
            // The response is cleared first, so a later details load that also reaches status 2
            // takes the else branch.
            if (response != null) {
                // An action was taken: its message replaces the details and the list is reloaded.
                viewModel.response = null
                detailsTextView.text = response.message
                actionsLayout.visibility = View.GONE
                commentEditText.text.clear()
                loadTasks()
            } else {
                val element = viewModel.recordApprovalElement ?: return@observe
                detailsTextView.text = describe(element)
                // The action buttons show only in the pending list.
                actionsLayout.visibility = if (isPending) View.VISIBLE else View.GONE
            }
        }
        // Any button other than approve sends "reject"; the action applies to the record last
        // passed to init.
        val actionListener = View.OnClickListener { v ->
            val actionState = if (v.id == R.id.approval_approve_button) "approve" else "reject"
            viewModel.executeApprovalAction(this, properties, actionState, commentEditText.text.toString())
        }
        findViewById<Button>(R.id.approval_approve_button).setOnClickListener(actionListener)
        findViewById<Button>(R.id.approval_reject_button).setOnClickListener(actionListener)
        loadTasks()
    }

    /** "Field: value" lines of the record, then "who action: comment" lines of its history. */
    private fun describe(element: ZCRecordApprovalElement): String =
        (element.fields.zip(element.values).map { (field, value) -> field.displayName + ": " + value } +
            element.history.map { it.actionBy + " " + it.action + ": " + it.comment }).joinToString("\n")
}
