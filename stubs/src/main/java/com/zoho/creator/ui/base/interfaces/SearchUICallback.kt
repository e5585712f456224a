// Stand-in for the SDK's callback of the toolbar search UI.
package com.zoho.creator.ui.base.interfaces

interface SearchUICallback {
    fun onTextChanged(searchString: String)
    fun onBackIconPressed()
    fun onEditorActionPerformed()
}
