/*
 * Keeps one process-wide OfflineServiceConnection and binds it to OfflineComponentSyncingService
 * through the application delegate context. Binding and unbinding are serialized on the connection
 * object. stopJob and getAllJobs forward to the connection, which does nothing or returns null
 * while the service is not connected.
 */
package com.brinerio.ioisupport

import android.content.Context
import android.content.Intent

import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.OfflineServiceClientCallback

object OfflineComponentSyncingServiceApplicationBindingHelper {
    private val mConnection: OfflineServiceConnection = OfflineServiceConnection()

    fun bindToOfflineService() {
        bindToOfflineService(ZCreatorApplication.delegate)
    }

    fun unBindFromOfflineServices() {
        unBindFromOfflineServices(ZCreatorApplication.delegate)
    }

    private fun bindToOfflineService(context: Context) {
        synchronized(mConnection) {
            // mBindCalled is set only in onServiceConnected. A call made after bindService but
            // before the connection arrives therefore issues another bindService. A disconnect
            // also allows a rebind.
            if (!mConnection.mBindCalled || mConnection.isServiceDisconnected()) {
                context.bindService(
                    Intent(
                        context,
                        OfflineComponentSyncingService::class.java
                    ), mConnection, Context.BIND_ADJUST_WITH_ACTIVITY
                )
            }
        }
    }

    private fun unBindFromOfflineServices(context: Context) {
        synchronized(mConnection) {
            // Unbinds only when a bind is recorded. destroy() then resets the connection state.
            if (mConnection.mBindCalled) {
                context.unbindService(mConnection)
                mConnection.destroy()
            }
        }
    }

    /**
     * Has no effect while no service is connected.
     */
    fun stopJob(appOwnerName: String, appLinkName: String, compLinkName: String) {
        mConnection.stopJob(appOwnerName, appLinkName, compLinkName)
    }

    fun getAllJobs(): MutableList<ZCComponent>? {
        return mConnection.getAllJobs()
    }

    /**
     * Callbacks registered before the service connects are replayed in onServiceConnected. The
     * bind reaches a service that is running; the service binds again when it starts.
     */
    fun registerCallback(clientCallback: OfflineServiceClientCallback) {
        mConnection.registerCallback(clientCallback)
        // The callback is registered before binding so that it is already in the list that
        // onServiceConnected replays.
        bindToOfflineService()
    }

    fun unRegisterCallback(clientCallback: OfflineServiceClientCallback) {
        mConnection.unregisterCallback(clientCallback)
    }
}
