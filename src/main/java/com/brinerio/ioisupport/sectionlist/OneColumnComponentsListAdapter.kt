/*
 * Shows sections and their components as a single-column sectioned list, reading from a mutable
 * list of DataHolder pairs that setSectionList replaces in place. The count and lookup overrides
 * index that list. The create methods pick a header layout and, depending on isCardLayout, either
 * a card or a plain item layout, each with an API-level-dependent background. Binding fills in
 * text and icons, gives SETTINGS and GLOBAL_SEARCH special labels, and forwards clicks to
 * itemClickListener. setSectionList only swaps the data; the caller must trigger any redraw.
 */
package com.brinerio.ioisupport.sectionlist

import android.content.Context
import android.os.Build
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
import com.zoho.creator.framework.model.components.ZCComponentType
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCustomTextStyle
import com.zoho.creator.ui.base.ZCCustomTextView

/**
 * A list adapter to display the sections and components in a single column.
 */
class OneColumnComponentsListAdapter(private val mContext: Context, private val sectionList: MutableList<DataHolder>, private val isCardLayout: Boolean) : AbstractSectionBaseAdapter<ZCSection, ZCComponent>() {
	private val inflater: LayoutInflater = LayoutInflater.from(mContext)
	var itemClickListener: OnItemClickListener? = null

	override fun getShouldPinHeader(): Boolean {
		return true
	}

	override fun getSectionCount(): Int {
		return sectionList.size
	}

	override fun getItemCountForSection(sectionIndex: Int): Int {
		return sectionList[sectionIndex].components.size
	}

	override fun getSection(sectionIndex: Int): ZCSection {
		return sectionList[sectionIndex].section
	}

	override fun getItem(sectionIndex: Int, itemIndex: Int): ZCComponent {
		return sectionList[sectionIndex].components[itemIndex]
	}

	override fun onCreateViewHolderForSection(parent: ViewGroup?, viewType: Int): CustomBaseViewHolder {

		val itemView: View = inflater.inflate(R.layout.section_header_app_layout_old, parent, false)
		// layoutDirection exists only from API 17; copying the parent's direction lets the header,
		// inflated without being attached, follow right-to-left layouts.
		if (parent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			itemView.layoutDirection = parent.layoutDirection
		}
		val titleTextView = itemView.findViewById<ZCCustomTextView>(R.id.list_header_title_sectionlist)
		titleTextView.setTextStyle(ZCCustomTextStyle.SEMI_BOLD)
		return SectionViewHolder(itemView)
	}

	override fun onCreateViewHolderForItem(parent: ViewGroup, viewType: Int): CustomBaseViewHolder {
		// isCardLayout is fixed at construction, so every item row in one adapter uses the same
		// layout, and the bind step can rely on that.
		val itemView: View = if (isCardLayout) {
			inflater.inflate(R.layout.column_card_components_layout_old, parent, false)
		} else {
			inflater.inflate(R.layout.section_item_layout_old, parent, false)
		}
		if (isCardLayout) {
			val containerLayout: View = itemView.findViewById(R.id.componentContainer)
			// Ripple drawables need API 21. The card ripple wraps the container's existing
			// background, which is left unchanged on older versions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				containerLayout.background = ZCBaseUtil.getRippleDrawable(containerLayout.background)
			}
		} else {
			// On API 21 and later, plain rows get a ripple with no base drawable; older versions
			// use a selector drawable for pressed feedback instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) itemView.background = ZCBaseUtil.getRippleDrawable(null) else itemView.background = ContextCompat.getDrawable(mContext, R.drawable.recyclerview_list_item_selector)
		}
		return ComponentViewHolder(itemView)
	}

	override fun onBindViewHolderForSection(holder: CustomBaseViewHolder, sectionIndex: Int) {
		val zcSection = getSection(sectionIndex)
		// With the is check, a holder of another type is skipped silently instead of causing a
		// crash.
		if (holder is SectionViewHolder) {
			holder.titleTextView.text = zcSection.sectionName
			holder.itemView.setOnClickListener(object : View.OnClickListener {
				override fun onClick(view: View?) {
					itemClickListener?.onSectionClick(zcSection)
				}
			})
		}
	}

	override fun onBindViewHolderForItem(holder: CustomBaseViewHolder, sectionIndex: Int, itemIndex: Int) {
		val zcSection = getSection(sectionIndex)
		val component = getItem(sectionIndex, itemIndex)
		if (holder is ComponentViewHolder) {
			ApplicationDashboardUtil.setSectionOrComponentIconInTextView(mContext, component, holder.componentIcon)

			// SETTINGS shows a string resource instead of the component's own name, GLOBAL_SEARCH
			// shows no text, and every other type shows componentName.
			when (component.type) {
				ZCComponentType.SETTINGS -> holder.componentName.setText(R.string.ui_label_settings)
				ZCComponentType.GLOBAL_SEARCH -> holder.componentName.text = ""
				else -> holder.componentName.text = component.componentName
			}
			// The safe calls skip rows that lack componentContainer. Below API 21 elevation is
			// unavailable, so a background drawable is set instead.
			if (isCardLayout) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					holder.componentContainer?.elevation = 8f
				} else {
					holder.componentContainer?.background = ContextCompat.getDrawable(mContext, R.drawable.android_form_layout_bg_without_shadow)
				}
			}
			holder.itemView.setOnClickListener(object : View.OnClickListener {
				override fun onClick(view: View?) {
					itemClickListener?.onComponentClick(zcSection, component)
				}
			})
		}
	}

	fun setSectionList(dataHolderList: List<DataHolder>) {
		// The lists are compared element by element. DataHolder has identity equality, so the copy
		// is skipped only when both lists hold the same holder objects in the same order. This
		// check also stops clear() from emptying the list when the adapter's own list is passed
		// in.
		if (sectionList != dataHolderList) {
			sectionList.clear()
			sectionList.addAll(dataHolderList)
		}
	}

	override fun isHeaderViewAdapter(): Boolean {
		return true
	}

	private class SectionViewHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
		val titleTextView: ZCCustomTextView = itemView.findViewById(R.id.list_header_title_sectionlist)

	}

	private class ComponentViewHolder(itemView: View) : CustomBaseViewHolderWithoutSwipe(itemView) {
		val componentName: ZCCustomTextView = itemView.findViewById(R.id.componentNameTextview)
		val componentIcon: ZCCustomTextView
		/**
		 * Nullable, so rows inflated from a layout without componentContainer hold null instead of
		 * failing.
		 */
		val componentContainer: LinearLayout?

		init {
			componentIcon = itemView.findViewById(R.id.sectionIcon)
			componentContainer = itemView.findViewById(R.id.componentContainer)
		}
	}

	interface OnItemClickListener {
		fun onSectionClick(section: ZCSection?)
		fun onComponentClick(section: ZCSection?, component: ZCComponent?)
	}

	/**
	 * A plain class rather than a data class, so two holders are equal only when they are the same
	 * object, which setSectionList's comparison depends on.
	 */
	class DataHolder(val section: ZCSection, val components: List<ZCComponent>)

}
