/*
 * Feeds a ListView with one row per DeviceInfo, showing name, IP address and model. getView
 * inflates a row only when no recycled view is given, stores a ViewHolder in the row's tag, and on
 * later reuse reads it back so views are looked up once per row.
 */
package com.rennovex.andisplay.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.andisplay.android.model.DeviceInfo;
import com.rennovex.quickshare.R;

import java.util.List;

import ru.noties.debug.Debug;

public class ServerListViewAdapter extends BaseAdapter {
    private List<DeviceInfo> devices;
	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list itself, so changes to it show up after the view refreshes.
	 */
	public ServerListViewAdapter(Context context, List<DeviceInfo> data) {
		inflater = LayoutInflater.from(context);
		devices = data;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	static class ViewHolder {
		@BindView(R.id.server_list_layout_container) LinearLayout container;
		@BindView(R.id.server_list_item_name_textView) TextView nameTextView;
		@BindView(R.id.server_list_item_version_textView) TextView versionTextView;
		@BindView(R.id.server_list_item_ip_textView) TextView ipTextView;

		/**
		 * Binds the annotated fields from the row passed in, once per inflated row.
		 */
		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Debug.v("getView, position=%d, size=%d", position, getCount());
		ViewHolder viewHolder;
		if (convertView != null) {
			// A recycled row always carries the holder set below, so the cast holds.
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.server_list_item,
					parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}

		DeviceInfo deviceItem = devices.get(position);
		Debug.v("deviceItem=Null:"+(deviceItem == null));
		viewHolder.nameTextView.setText(deviceItem.getDeviceName());
		viewHolder.ipTextView.setText(deviceItem.getIpAddress());
		// The version field shows the device model.
		viewHolder.versionTextView.setText(deviceItem.getModel());
		return convertView;
	}
}
