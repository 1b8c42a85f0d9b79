/*
 * RecyclerView adapter that shows AppInfo entries as rows with an icon, a name and a version.
 * onCreateViewHolder inflates app_item and lets ButterKnife fill the holder's fields.
 * onBindViewHolder then copies the entry at the given position into those fields. The list is kept
 * by reference, so getItemCount always reflects its current size.
 */
package com.rennovex.andisplay.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.andisplay.android.model.AppInfo;
import com.rennovex.quickshare.R;

import java.util.List;

public class AppListViewAdapter extends RecyclerView.Adapter<AppListViewAdapter.AppHolder> {

    private List<AppInfo> apps;
    private LayoutInflater inflater;

    /**
     * The list is stored as passed in, not copied; only the inflater is taken from the context.
     */
    public AppListViewAdapter(Context context, List<AppInfo> apps) {
        this.apps = apps;
        inflater = LayoutInflater.from(context);
    }

    @Override public void onBindViewHolder(AppHolder holder, int position) {
        // setItem
        AppInfo appInfo = apps.get(position);
        holder.appVersionTextView.setText(appInfo.version);
        holder.appNameTextView.setText(appInfo.appName);
        Bitmap icon = appInfo.icon;
        // A null icon leaves the image view as it is, so only entries that have a bitmap change
        // the picture.
        if (icon != null) {
            holder.iconImageView.setImageBitmap(icon);
        }
    }

    @Override public int getItemCount() {
        return apps.size();
    }

    @Override public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        return new AppHolder(inflater.inflate(R.layout.app_item, parent, false));

    }

    /**
     * Its three annotated fields are filled by ButterKnife.bind in the constructor.
     */
    static class AppHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.app_icon_view) ImageView iconImageView;
        @BindView(R.id.app_name_textView) TextView appNameTextView;
        @BindView(R.id.app_version_textView) TextView appVersionTextView;

        public AppHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
