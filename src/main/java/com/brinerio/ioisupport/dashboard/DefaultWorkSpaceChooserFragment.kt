/*
 * Shows the user's workspaces and lets them choose a default one, confirmed from the host
 * activity's toolbar. State lives in a DashboardOptionViewModel scoped to the activity, so the
 * fetched list and the pending pick outlive a rebuilt view. onCreate obtains the activity and view
 * model. onViewCreated wires the toolbar, then observes the list (progress, adapter or reload
 * screen) and the change event, which finishes the activity with RESULT_OK on success. Tapping
 * Done only starts setDefaultWorkSpace; its outcome comes back through the change event observer.
 */
package com.brinerio.ioisupport.dashboard

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.brinerio.ioisupport.R
import com.brinerio.ioisupport.viewmodel.DashboardOptionViewModel
import com.zoho.creator.customviews.customrecyclerview.CustomRecyclerView
import com.zoho.creator.framework.model.WorkSpaceInfo
import com.zoho.creator.framework.model.ZCWorkSpace
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCBaseUtilKt
import com.zoho.creator.ui.base.ZCFragment
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.Resource
import com.zoho.creator.ui.base.common.ResourceStatus

class DefaultWorkSpaceChooserFragment : ZCFragment() {
    private lateinit var  mActivity:ZCBaseActivity
    private lateinit var viewModel:DashboardOptionViewModel
    private var doneLayoutInToolbar:RelativeLayout?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a ZCBaseActivity, since its toolbar, setResult and finish are used
        // later.
        mActivity=activity as ZCBaseActivity
        // Scoped to the activity rather than the fragment, so a recreated view finds the same list
        // and currentDefaultWorkSpace.
        viewModel=ViewModelProviders.of(activity!!).get(DashboardOptionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_default_workspace_chooser,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the observers so doneLayoutInToolbar is set when a row click calls
        // setDoneLayoutEnabled, which does nothing while it is null.
        setListenerForToolbarButtons(mActivity.activityToolbar)
        val progressbarLayout:RelativeLayout =view.findViewById(R.id.workspace_list_progressbar)
        val networkErrorLayout:RelativeLayout=view.findViewById(R.id.workspace_list_network_error_layout)
        val workspaceList:CustomRecyclerView=view.findViewById(R.id.workspace_list_recyclerview)
        workspaceList.layoutManager=LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Bound to the view's lifecycle, so the observer goes away with the view; a LiveData that
        // already holds a value delivers it at once and rebuilds the adapter.
        viewModel.workSpaceList.observe(viewLifecycleOwner,object :Observer<Resource<WorkSpaceInfo>>{
            override fun onChanged(resource: Resource<WorkSpaceInfo>) {
                // Every state except LOADING hides the progress bar, so it never stays over the
                // list or the error layout.
                if (resource.status!=ResourceStatus.LOADING){

                    progressbarLayout.visibility=View.GONE
                }
                when(resource.status){
                    ResourceStatus.LOADING ->{

                            progressbarLayout.visibility=View.VISIBLE

                    }
                    ResourceStatus.SUCCESS ->{
                        val workspaceInfo=resource.data!!
                        // A fresh adapter is built on each SUCCESS, seeded with the view model's
                        // pick, so a selection made before a view rebuild stays checked.
                        val adapter=WorkSpaceListAdapter(mActivity, workspaceInfo.workSpaceList,viewModel.currentDefaultWorkSpace)
                        adapter.onItemClickListener=object :WorkSpaceListAdapter.OnItemClickListener{
                            override fun onItemClick(item: ZCWorkSpace) {
                                // Only stored here; nothing is saved until Done is tapped.
                                viewModel.currentDefaultWorkSpace=item
                                adapter.setCurrentWorkSpace(item)
                                setDoneLayoutEnabled(true)
                                adapter.notifyDataSetChanged()

                            }
                        }
                        workspaceList.adapter=adapter

                    }
                    ResourceStatus.ERROR ->{
                        // On a failed fetch the network error layout offers a reload.
                        ZCBaseUtil.showReloadPageForKotlinCoroutine(mActivity,networkErrorLayout,resource.zcException,resource.asyncProperties
                        )
                    }
                }
            }
        })
        // Carries the result of the Done action; LOADING is ignored and an ERROR leaves the screen
        // open.
        viewModel.defaultWorkSpaceChangeLiveDataEvent.observe(viewLifecycleOwner,object :Observer<Resource<ZCWorkSpace>>{
            override fun onChanged(resource: Resource<ZCWorkSpace>) {
                if (resource.status==ResourceStatus.SUCCESS){
                    mActivity.setResult(Activity.RESULT_OK)
                    mActivity.finish()
                }
                else if (resource.status==ResourceStatus.ERROR){
                    ZCBaseUtilKt.doDefaultHandlingForError(mActivity,view,resource.zcException!!,networkErrorLayout,resource.asyncProperties)
                }
            }
        })
        // Fetches only when nothing has been loaded yet, so returning to a rebuilt view reuses the
        // earlier list.
        if (viewModel.workSpaceList.value==null){
            viewModel.fetchWorkSpaceList()
        }
    }

    private fun setListenerForToolbarButtons(toolbar:Toolbar?){
        // Without a toolbar no buttons are wired and Done is never enabled.
        if (toolbar==null){
            return
        }
        val backCancel: RelativeLayout=toolbar.findViewById(R.id.backCancelActionLayout)
        backCancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mActivity.onBackPressed()
            }
        })
        doneLayoutInToolbar = toolbar.findViewById<View>(R.id.doneActionLayout) as RelativeLayout
        // Done stays disabled until a row is tapped; a pick kept from before the view was
        // rebuilt keeps it enabled.
        setDoneLayoutEnabled(viewModel.currentDefaultWorkSpace != viewModel.workSpaceList.value?.data?.defaultWorkSpace)
        doneLayoutInToolbar?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                with(viewModel){
                    // The error case also asks for an alert dialog; success or failure arrives
                    // through defaultWorkSpaceChangeLiveDataEvent.
                    setDefaultWorkSpace(asyncProperties {
                        loaderType=999
                        showAlertDialogForErrorOccurredCase=true
                    })
                }
            }
        })
    }
    /**
     * Dims the Done button to 54% opacity when disabled and restores full opacity when enabled;
     * has no effect before the toolbar is wired.
     */
    fun setDoneLayoutEnabled(enabled:Boolean){
        doneLayoutInToolbar?.run {
            setEnabled(enabled)
            if(enabled) setAlpha(1f) else setAlpha(.54f)
        }
    }

    override fun reloadComponent() {

    }

    override fun getFragmentView(): View? {
        return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
