/*
 * Shows a list of applications for the user to pick from when giving feedback. onCreateView
 * inflates a list layout with a vertical layout manager. onActivityCreated then adds the adapter,
 * which is backed by a FeedbackViewModel scoped to the host activity. Other fragments of that
 * activity therefore share the same selection state. The done menu action stays hidden while this
 * screen is shown.
 */
package com.brinerio.ioisupport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SelectFeedbackApplicationFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: FeedbackViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.recycler_layout, container, false)
        // Opting into the options menu is what causes onPrepareOptionsMenu below to be called.
        this.setHasOptionsMenu(true)
       recyclerView = view.findViewById(R.id.fragment_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        val activity = this.activity!!
        // Scoped to the activity rather than the fragment, so the ViewModel outlives this fragment
        // and is shared with the activity's other fragments.
        viewModel = ViewModelProvider(activity).get(FeedbackViewModel::class.java)
        recyclerView.adapter = AppListRecyclerViewAdapter(activity, viewModel)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the done action each time the menu is prepared.
        val item = menu.findItem(R.id.action_done)
        item.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = SelectFeedbackApplicationFragment()
    }
}
