/*
 * Backs the push-notification list with one row per component, showing its icon, its name and a
 * checkbox. Checked state lives in a map keyed by list index, not in the components. The
 * constructor seeds each entry from isNotificationEnabled, toggleChecked flips one entry and
 * redraws, and getCheckedItems returns the checked components in list order.
 */
package com.brinerio.ioisupport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zoho.creator.framework.model.components.ZCComponent;
import com.zoho.creator.ui.base.ZCCustomTextStyle;
import com.zoho.creator.ui.base.ZCCustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComponentsForPushNotificationAdapter extends ArrayAdapter<ZCComponent> {
	private Context context;
	private List<ZCComponent> zcComponents;
	private LayoutInflater inflater;
	/**
	 * Holds keys 0 to size-1, one for every component, all created in the constructor. An index
	 * outside that range returns null, and unboxing it throws.
	 */
	private HashMap<Integer, Boolean> compsChecked;

	private class ViewHolder {
		ZCCustomTextView title;
		ZCCustomTextView componentIcon;
		CheckBox checkbox;
	}

	public ComponentsForPushNotificationAdapter(Context context, List<ZCComponent> zcComponents) {
		super(context, 0, zcComponents);
		compsChecked = new HashMap<Integer, Boolean>();
		this.context = context;
		this.zcComponents = zcComponents;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		for (int i = 0; i < this.zcComponents.size(); i++) {
			compsChecked.put(i, false);
			if (zcComponents.get(i).isNotificationEnabled()) {
				compsChecked.put(i, true);
			}

		}
	}

	/**
	 * The position is an index into the adapter's list, not a ListView position. The activity
	 * subtracts 1 to skip the header.
	 */
	public void toggleChecked(int position) {
		if (compsChecked.get(position)) {
			compsChecked.put(position, false);
		} else {
			compsChecked.put(position, true);
		}
		notifyDataSetChanged();
	}

	public List<ZCComponent> getCheckedItems() {
		List<ZCComponent> result = new ArrayList<ZCComponent>();
		// Relies on the keys running without gaps from 0, as the constructor sets them. The
		// component list must not change size after construction.
		for (int i = 0; i < compsChecked.size(); i++) {
			if (compsChecked.get(i)) {
				result.add(zcComponents.get(i));
			}
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comp_share_select, null);
		}

		// A new holder is created and every view is looked up again on each call, whether or not
		// the row view was reused.
		ViewHolder holder = new ViewHolder();

		holder.title = convertView.findViewById(R.id.recText);
		holder.checkbox = convertView.findViewById(R.id.item_checkbox);
		holder.componentIcon = convertView.findViewById(R.id.compicon);

		ZCComponent comp = zcComponents.get(position);

		MobileUtil.setIconForComponent(comp, context, holder.componentIcon);

		holder.title.setTextStyle(ZCCustomTextStyle.NORMAL);
		convertView.setTag(holder);

		if (holder.title != null) {
			holder.title.setText(zcComponents.get(position).getComponentName());
		}
		holder.checkbox.setChecked(compsChecked.get(position));

		return convertView;
	}

}
