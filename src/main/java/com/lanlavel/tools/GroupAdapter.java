/*
 * Adapter over a string list, one item_textview row per string. The list is kept by reference, not
 * copied, so changes to it show only after the caller calls notifyDataSetChanged.
 */
package com.lanlavel.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlavel.deskmate.R;

import java.util.List;

/**
 * 弹出菜单（view_popdialog 里的 poplist）的选项列表：每行一个文字（分享、移除、举报、删除...）。
 */
public class GroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> groups;

	public GroupAdapter(Context context, List<String> groups) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the list adds the row itself; recycled rows skip
			// inflation.
			convertView = inflater.inflate(R.layout.item_textview, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.item_textview_text);
		text.setText(groups.get(position));
		return convertView;
	}
}
