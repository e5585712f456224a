// Stand-in for the SDK's one-shot LiveData event: observers get its content once, peekContent reads it any time.
package com.zoho.creator.ui.base

class ViewModelEvent<out T>(private val content: T) {
    private var handled = false

    fun peekContent(): T = content

    /** Runs [onContent] with the content the first time only. */
    internal fun consume(onContent: (T) -> Unit) {
        if (handled) return
        handled = true
        onContent(content)
    }
}
