/*
 * Dismisses the AlertDialog given at construction on any click, whichever view was clicked.
 */
package com.brinerio.ioisupport

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissAlertDialogClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}
