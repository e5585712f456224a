/*
 * Loads the current user's workspace list and sets the user's default workspace, publishing each
 * outcome as a Resource through LiveData. fetchWorkSpaceList should run first, because it stores
 * the list's default workspace in currentDefaultWorkSpace, which setDefaultWorkSpace reads. If
 * that field is still null, setDefaultWorkSpace makes no server call and posts nothing. Both
 * methods run their work in viewModelScope through executeAsync, which is handed the LiveData to
 * report on.
 */
package com.brinerio.ioisupport.viewmodel

import android.app.Application
import com.brinerio.ioisupport.R
import com.zoho.creator.framework.exception.ZCException
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.executeAsync
import com.zoho.creator.ui.base.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

public class DashboardOptionViewModel(application: Application) : BaseViewModel(application) {
    val workSpaceList = MutableLiveData<Resource<WorkSpaceInfo>>()
    public val defaultWorkSpaceChangeLiveDataEvent = MutableLiveData<Resource<ZCWorkSpace>>()

    /**
     * Filled from the fetched list; this is the workspace setDefaultWorkSpace sends to the server.
     */
    var currentDefaultWorkSpace:ZCWorkSpace? = null

    public fun fetchWorkSpaceList() {
        // Built with no settings, and the same object is attached to the success Resource.
        val properties = asyncProperties {
        }
        viewModelScope.launch {
            val workspaceInfo = executeAsync(getApplication(), properties, workSpaceList) {
                val user = ZOHOCreator.currentUser!!
                ZOHOCreator.getWorkSpaceList(user, false)
            }
            // A null result from executeAsync skips both the field update and the success post.
            workspaceInfo?.let{
                currentDefaultWorkSpace = it.defaultWorkSpace
                workSpaceList.postValue(Resource.success(it,properties))
            }
        }
    }

    public fun setDefaultWorkSpace(asyncProperties: AsyncProperties) {
        viewModelScope.launch {
            // Read once at launch; the server call and the posted success both use this local
            // value.
            var defaultWorkSpace = currentDefaultWorkSpace
            var isSuccess = false
            if (defaultWorkSpace != null) {
                defaultWorkSpace = executeAsync(getApplication(), asyncProperties, defaultWorkSpaceChangeLiveDataEvent) {
                    // isSuccess is set inside the block, so success is posted only when the server
                    // call returned true; a false result is thrown, so the error is posted.
                    isSuccess = ZOHOCreator.setDefaultWorkSpaceForUser(defaultWorkSpace!!)
                    if (!isSuccess) {
                        throw ZCException(getApplication<Application>().getString(R.string.error_occured_try_again_later), 1)
                    }
                    defaultWorkSpace
                }
            }
            if (isSuccess) {
                defaultWorkSpaceChangeLiveDataEvent.postValue(Resource.success(defaultWorkSpace,asyncProperties))
            }
        }
    }
}
