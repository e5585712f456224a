/*
 * Tracks the binding to the offline syncing service and the client callbacks that must be attached
 * to it. Callbacks are kept as weak references in insertion order, so they are replayed on every
 * connection, and entries whose callbacks were collected are pruned at that point. The binding
 * helper reads mBindCalled and isServiceDisconnected to decide whether to bind again.
 */
package com.brinerio.ioisupport

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.OfflineServiceClientCallback

import java.lang.ref.WeakReference

class OfflineServiceConnection : ServiceConnection {
    private var mOfflineService: OfflineComponentSyncingService.BindingInterface? = null
    var mBindCalled: Boolean = false
        private set
    /**
     * WeakReference compares by identity, so registering the same callback twice stores two
     * entries. unregisterCallback removes only the first match.
     */
    private var callbackList: MutableSet<WeakReference<OfflineServiceClientCallback>> =
        LinkedHashSet<WeakReference<OfflineServiceClientCallback>>()

    override fun onServiceDisconnected(name: ComponentName?) {
        mOfflineService = null
        mBindCalled = false
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        mOfflineService =
            (service as OfflineComponentSyncingService.LocalOfflineBinder).service
        mBindCalled = true
        val callbackIterator =
            callbackList.iterator()
        while (callbackIterator.hasNext()) {
            val callbackReference = callbackIterator.next()
            val callback = callbackReference.get()
            if (callback != null) {
                if (mOfflineService != null) {
                    mOfflineService!!.registerCallback(callback)
                }
            } else {
                callbackIterator.remove()
            }
        }
    }

    fun stopJob(appOwnerName: String, appLinkName: String, compLinkName: String) {
        if (mOfflineService != null) {
            mOfflineService!!.stopJob(appOwnerName, appLinkName, compLinkName)
        }
    }

    fun registerCallback(callback: OfflineServiceClientCallback) {
        // When the service is already connected, the callback is also passed to it at once.
        // Otherwise it waits for onServiceConnected.
        callbackList.add(WeakReference<OfflineServiceClientCallback>(callback))
        if (mOfflineService != null) {
            mOfflineService!!.registerCallback(callback)
        }
    }

    fun unregisterCallback(callback: OfflineServiceClientCallback) {
        var weakCallback: WeakReference<OfflineServiceClientCallback>? = null
        val iterator =
            callbackList.iterator()
        while (iterator.hasNext()) {
            val tmpWeakCallback = iterator.next()
            // Cleared references never match, because get() returns null and callback is non-null.
            if (tmpWeakCallback.get() == callback) {
                weakCallback = tmpWeakCallback
                break
            }
        }
        if (weakCallback != null) {
            callbackList.remove(weakCallback)
        }
        // The service is told to unregister even when the callback was not found in the list.
        if (mOfflineService != null) {
            mOfflineService!!.unregisterCallback(callback)
        }
    }

    fun isServiceDisconnected(): Boolean {
        return mOfflineService == null
    }

    fun getAllJobs(): MutableList<ZCComponent>? {
        return if (mOfflineService != null) {
            mOfflineService!!.getAllJobs()
        } else null
    }

    fun destroy() {
        mOfflineService = null
        mBindCalled = false

    }
}
