/*
 * When run, clears focus on the editor-action listener's fragment.
 */
package com.brinerio.ioisupport

class ClearFocusRunnable(private val listener: SearchLayoutEditorActionListener) : Runnable {
    override fun run() {
        listener.fragment.clearFocus()
    }
}
