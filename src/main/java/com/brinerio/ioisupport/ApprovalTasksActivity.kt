package com.brinerio.ioisupport

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseActivity

/**
 * Opened for an approvals component: loads the record's approval details through
 * ApprovalDetailsViewModel, then approves or rejects it with a comment.
 */
class ApprovalTasksActivity : ZCBaseActivity() {

    private lateinit var viewModel: ApprovalDetailsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_tasks)
        viewModel = ViewModelProvider(this).get(ApprovalDetailsViewModel::class.java)
        val component = intent.getParcelableExtra<ZCComponent>("ZCCOMPONENT")
        val detailsTextView = findViewById<TextView>(R.id.approval_details_textview)
        val commentEditText = findViewById<EditText>(R.id.approval_comment_edittext)
        if (component == null) {
            detailsTextView.text = getString(R.string.approval_message_norecords)
            return
        }
        viewModel.init(component.appOwner, component.appLinkName, component.componentLinkName,
            intent.getStringExtra("RECORD_ID") ?: "-1", intent.getStringExtra("APPROVAL_ID") ?: "")
        viewModel.asyncStatus.observe(this) {
            if (it == 2) {
                val response = viewModel.response
                detailsTextView.text = if (response != null) response.toString() else (viewModel.recordApprovalElement?.toString() ?: "")
            }
        }
        val properties = AsyncProperties(null).apply {
            progressbarId = R.id.relativelayout_progressbar
            networkErrorId = R.id.networkerrorlayout
        }
        viewModel.getApprovalDetails(this, properties)
        val actionListener = View.OnClickListener { v ->
            val actionState = if (v.id == R.id.approval_approve_button) "approve" else "reject"
            viewModel.executeApprovalAction(this, properties, actionState, commentEditText.text.toString())
        }
        findViewById<Button>(R.id.approval_approve_button).setOnClickListener(actionListener)
        findViewById<Button>(R.id.approval_reject_button).setOnClickListener(actionListener)
    }
}
