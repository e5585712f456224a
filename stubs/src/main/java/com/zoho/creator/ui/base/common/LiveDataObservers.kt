// Stand-in for the SDK's LiveData helpers: one-shot event observation and an observer that removes itself after the first result.
package com.zoho.creator.ui.base.common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.zoho.creator.ui.base.ViewModelEvent

/** Delivers each event's content once, however often the owner re-subscribes. */
fun <T> LiveData<ViewModelEvent<T>>.observerEvent(owner: LifecycleOwner, onEvent: (T) -> Unit) {
    observe(owner, Observer { event ->
        event?.consume(onEvent)
    })
}

/** Observes until the first value that is not a LOADING Resource, hands it over, then stops observing. */
fun <T> observerOnce(liveData: LiveData<T>, owner: LifecycleOwner, onResult: (T) -> Unit) {
    liveData.observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            if (value is Resource<*> && value.status == ResourceStatus.LOADING) return
            liveData.removeObserver(this)
            onResult(value)
        }
    })
}
