/*
 * Backs a sectioned list with one header row per ZCSection and one row per component in that
 * section's componentsWithSameInstance list, reading straight from sectionList on every count and
 * lookup. The count and lookup overrides feed the create and bind methods, which inflate a header
 * or item layout and wire clicks through to onItemClickListener. A row is drawn with the selected
 * colours when its component link name equals selectedComponentLinkName. Nothing here triggers a
 * rebind, so changes to that field or to sectionList only appear once rows are bound again.
 */
package com.brinerio.ioisupport.sectionlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.brinerio.ioisupport.ApplicationDashboardUtil
import com.brinerio.ioisupport.R
import com.zoho.creator.customviews.customrecyclerview.AbstractSectionBaseAdapter
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolder
import com.zoho.creator.customviews.customrecyclerview.CustomBaseViewHolderWithoutSwipe
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * A list adapter to display the sections and components in the hamburger menu.
 */
class HamburgerListAdapterKt(private val context: Context, var sectionList : List<ZCSection>) : AbstractSectionBaseAdapter<ZCSection, ZCComponent>() {
	private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
	var onItemClickListener : OnItemClickListener? = null
	/**
	 * Every row whose component link name equals this value is drawn as selected, so components
	 * sharing one link name all highlight together.
	 */
	var selectedComponentLinkName: String? = ""

	override fun getShouldPinHeader(): Boolean {
		return true
	}

	override fun getSectionCount(): Int {
		return sectionList.size
	}

	override fun getItemCountForSection(sectionIndex: Int): Int {
		// The count comes from componentsWithSameInstance, the same list getItem indexes, so the
		// two stay in step and binding never asks for an index beyond this size.
		return sectionList[sectionIndex].componentsWithSameInstance.size
	}

	override fun getSection(sectionIndex: Int): ZCSection {
		return sectionList[sectionIndex]
	}

	override fun getItem(sectionIndex: Int, itemIndex: Int): ZCComponent {
		return sectionList[sectionIndex].componentsWithSameInstance[itemIndex]
	}

	override fun onCreateViewHolderForSection(parent: ViewGroup?, viewType: Int): CustomBaseViewHolder {
		return SectionItemViewHolder(layoutInflater.inflate(R.layout.hamburger_section_header, parent, false))
	}

	override fun onCreateViewHolderForItem(parent: ViewGroup, viewType: Int): CustomBaseViewHolder {
		return ComponentItemViewHolder(layoutInflater.inflate(R.layout.list_item_left_pane_actions, parent, false))
	}

	override fun onBindViewHolderForSection(holder: CustomBaseViewHolder, sectionIndex: Int) {
		// The cast relies on onCreateViewHolderForSection only ever producing
		// SectionItemViewHolder; any other holder type would throw ClassCastException here.
		val holder = holder as SectionItemViewHolder
		val section = getSection(sectionIndex)

		// Only the first section hides its divider, so no line sits above the top header; for
		// example, sectionIndex 0 gives GONE and sectionIndex 1 gives VISIBLE.
		holder.sectionHeaderDividerView.visibility = if(sectionIndex == 0) View.GONE else View.VISIBLE
		holder.headerTextView.text = section.sectionName

		// The listener captures the section from this bind and is replaced on every rebind, so a
		// recycled header reports the section it currently shows; if no listener is set, the click
		// does nothing.
		holder.itemView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				onItemClickListener?.onSectionClick(section)
			}
		})
	}

	override fun onBindViewHolderForItem(holder: CustomBaseViewHolder, sectionIndex: Int, itemIndex: Int) {
		val holder = holder as ComponentItemViewHolder
		val section = getSection(sectionIndex)
		val component = getItem(sectionIndex, itemIndex)

		holder.actionName.text = component.componentName
		ApplicationDashboardUtil.setSectionOrComponentIconInTextView(context, component, holder.iconAction)

		// Both branches set all three colours because holders are recycled; without the else
		// branch, a reused row could keep the selected look.
		if(component.componentLinkName == selectedComponentLinkName) {
			holder.containerView.setBackgroundColor(ContextCompat.getColor(context, R.color.hamburger_selected_component_bg))
			holder.actionName.setTextColor(ContextCompat.getColor(context, R.color.hamburger_comp_selected_text_color))
			holder.iconAction.setTextColor(ContextCompat.getColor(context, R.color.hamburger_comp_selected_icon_color))
		}else {
			holder.containerView.setBackgroundColor(context.resources.getColor(R.color.hamburger_component_bg))
			holder.actionName.setTextColor(ContextCompat.getColor(context, R.color.hamburger_comp_text_color))
			holder.iconAction.setTextColor(ContextCompat.getColor(context, R.color.hamburger_comp_icon_color))
		}

		// The section and component are captured per bind, so a click reports the pair the row
		// currently displays.
		holder.itemView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				onItemClickListener?.onItemClick(section, component)
			}
		})
	}

	override fun isHeaderViewAdapter(): Boolean {
		return true
	}

	private class SectionItemViewHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
		val sectionHeaderDividerView: View = itemView.findViewById(R.id.sectionHeaderDividerView)
		val headerTextView: ZCCustomTextView = itemView.findViewById(R.id.hamburgerHeaderTextview)
	}

	private class ComponentItemViewHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
		val actionName: ZCCustomTextView = itemView.findViewById(R.id.listItemLeftPaneActionTitle)
		val containerView: LinearLayout = itemView.findViewById(R.id.selectedItemInLeftHamburger)
		val iconAction: ZCCustomTextView = itemView.findViewById(R.id.list_item_left_pane_action_icon)
	}

	/**
	 * This adapter always passes non-null values to both callbacks, even though the parameters are
	 * declared nullable.
	 */
	interface OnItemClickListener {
		fun onSectionClick(section: ZCSection?)
		fun onItemClick(section: ZCSection?, component: ZCComponent?)
	}
}
