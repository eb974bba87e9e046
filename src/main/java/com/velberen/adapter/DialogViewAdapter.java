/*
 * Adapts a fixed array of strings to a list where the row at the selected index shows a filled
 * mark and every other row an empty one. The selected index is set once in the constructor and has
 * no setter here, so moving the mark needs a new adapter. An index outside the array marks no row.
 */
package com.velberen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberen.activity.R;

/**
 * 运营商、面额选择弹窗的列表，选中的一行打上标记
 */
public class DialogViewAdapter extends BaseAdapter {

	private Context context;
	private String[] items;
	private int selected;

	public DialogViewAdapter(Context context, String[] items, int selected) {
		this.context = context;
		this.items = items;
		this.selected = selected;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when given; each call sets both text and mark, so a reused row
		// cannot keep a stale mark.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.velberen_dialog_values_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.dialog_item_tv);
		ImageView img = (ImageView) convertView.findViewById(R.id.dialog_item_img);
		tv.setText(items[position]);
		if (position == selected) {
			img.setImageResource(R.drawable.velberen_dialog_yuan_down);
		} else {
			img.setImageResource(R.drawable.velberen_dialog_yuan_up);
		}
		return convertView;
	}
}
