// Stand-in for the SDK's base view model: an AndroidViewModel with a LiveData of the status of its executeAsync calls.
package com.zoho.creator.ui.base.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.zoho.creator.ui.base.common.Resource

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    /** LOADING, SUCCESS or ERROR of each executeAsync call made with this view model's AsyncProperties. */
    val screenResource = MutableLiveData<Resource<Any?>>()
}
