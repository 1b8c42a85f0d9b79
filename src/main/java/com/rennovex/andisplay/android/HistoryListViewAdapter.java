/*
 * ListView adapter for saved ServerBean entries. Each row shows the entry's name on alternating
 * backgrounds and has a connect button. The button starts ScanActivity with the entry's name, ip,
 * ssid, spwd and dpwd as extras. Rows are recycled: a ViewHolder is stored in the row view's tag
 * when the row is inflated and read back when the row is reused.
 */
package com.rennovex.andisplay.android;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.andisplay.server.ServerBean;
import com.rennovex.quickshare.R;

import java.util.List;

import ru.noties.debug.Debug;

public class HistoryListViewAdapter extends BaseAdapter {

    private List<ServerBean> devices;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The list is kept by reference and the context is kept for starting activities from the
     * button.
     */
    public HistoryListViewAdapter(Context context, List<ServerBean> deviceList) {
        inflater = LayoutInflater.from(context);
        this.devices = deviceList;
        this.context = context;
    }

    @Override public int getCount() {
        return devices.size();
    }

    @Override public Object getItem(int i) {
        return devices.get(i);
    }

    /**
     * The row id is simply the position.
     */
    @Override public long getItemId(int i) {
        return i;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        Debug.v("getView, position=%d, size=%d", position, getCount());
        ViewHolder holder;
        // A recycled view already carries its holder in the tag set below, so no lookup by id is
        // repeated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.history_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // Even positions get server_item1 and odd ones server_item2, for example rows 0 and 2
        // versus row 1.
        if (position % 2 == 0) {
            holder.container.setBackgroundResource(R.drawable.server_item1);
        } else {
            holder.container.setBackgroundResource(R.drawable.server_item2);
        }
        // setItem
        ServerBean deviceItem = devices.get(position);
        Debug.v("deviceItem=Null:" + (deviceItem == null));
        holder.nameTextView.setText(deviceItem.getSname());

        // The listener is replaced on every getView, so a recycled button always refers to the
        // position of its current row. The entry is read from the list when the button is clicked.
        holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ServerBean bean = devices.get(position);
                Intent intent = new Intent(context, ScanActivity.class);
                intent.putExtra("name", bean.getSname());
                intent.putExtra("ip", bean.getIp());
                intent.putExtra("ssid", bean.getSsid());
                intent.putExtra("spwd", bean.getSpwd());
                intent.putExtra("dpwd", bean.getDpwd());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Its fields are filled by ButterKnife.bind from the inflated row.
     */
    static class ViewHolder {

        @BindView(R.id.history_list_layout_container) LinearLayout container;
        @BindView(R.id.history_list_item_name_textView) MarqueeTextView nameTextView;
        @BindView(R.id.history_list_item_connect_btn) Button connectButton;

        ViewHolder(View root) {
            ButterKnife.bind(this, root);
        }
    }

}
