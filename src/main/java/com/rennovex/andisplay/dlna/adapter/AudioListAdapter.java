/*
 * Shows MediaEntry rows in a RecyclerView, each with a title, a type icon and an arrow. The
 * caller's list is kept by reference, so getItemCount and onBindViewHolder read its current
 * contents. Icons are decoded once in the constructor and shared by every row. Image items also
 * load their picture through the shared ImageLoader, and ImageFadeInListener fades each URI in
 * only the first time it appears.
 */
package com.rennovex.andisplay.dlna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.andisplay.DisplayApplication;
import com.rennovex.andisplay.core.server.UpnpController;
import com.rennovex.andisplay.media.MediaEntry;
import com.rennovex.quickshare.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.fourthline.cling.support.model.DIDLObject;

/**
 * Adapter for displaying media entries in a RecyclerView
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.ContentHolder> {
    /**
     * This is the image library's process-wide singleton; it must be initialised before the first
     * bind calls displayImage.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener imageListener = new ImageFadeInListener();
    private LayoutInflater inflater;
    private List<MediaEntry> items;
    private final DisplayImageOptions displayOptions;

    private Bitmap iconImage;
    private Bitmap iconVideo;
    private Bitmap iconAudio;
    private Bitmap iconFolder;

    public AudioListAdapter(Context context, List<MediaEntry> items) {
        super();
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        iconImage = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_image);
        iconVideo = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_video);
        iconAudio = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_audio);
        iconFolder = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_folder);

        // Image rows show icon_image while loading, ic_empty for an empty URI and ic_error on
        // failure. Results are cached in memory and on disk, and corners are rounded with a
        // 20-pixel radius.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_image).showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory()
                .cacheOnDisc().displayer(new RoundedBitmapDisplayer(20))
                .build();
    }

    @Override
    public void onBindViewHolder(final ContentHolder holder, final int position) {
        MediaEntry entry = items.get(position);
        holder.filename.setText(entry.getTitle());
        // A picture still loading for the holder's last row must not land on this one.
        imageLoader.cancelDisplayTask(holder.folder);
        Log.d("DevTest", "itemTitle:"+entry.getTitle());
        // Entries with isEnabled false are media items; entries with isEnabled true fall to the
        // folder branch below.
        if (!entry.isEnabled()){
            DIDLObject item = entry.getItem();
            // Only the first resource is read, so the item must carry at least one. When that
            // resource has no MIME type, the icon set by a previous bind stays in place.
            if (item.getResources().get(0).getProtocolInfo().getContentFormatMimeType() != null) {
                String type = item.getResources().get(0).getProtocolInfo().getContentFormatMimeType().getType();
                if (type.equals("image")) {
                    // This matches the stub image in displayOptions, so the row looks the same
                    // before and during the load.
                    holder.folder.setImageBitmap(iconImage);
                    String uri = item.getFirstResource().getValue();
                    if (DisplayApplication.useLocalFiles && uri != null) {
                        // Map the served resource URL to the local file path following the port
                        int i = uri.indexOf(Integer.toString(UpnpController.PORT));
                        uri = "file://" + uri.substring(i + 5, uri.length());
                    }
                    imageLoader.displayImage(uri,
                            holder.folder, displayOptions, imageListener);
                } else if (type.equals("video")) {
                    holder.folder.setImageBitmap(iconVideo);
                } else if (type.equals("audio")) {
                    holder.folder.setImageBitmap(iconAudio);
                } else {
                    // Any other top-level type, such as text or application, also gets the audio
                    // icon.
                    holder.folder.setImageBitmap(iconAudio);
                }
            }
            // Reused holders need the arrow set in both directions; among media items, only
            // selected ones show it.
            if (entry.isSelected()) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }
        } else {
            holder.folder.setImageBitmap(iconFolder);
            holder.arrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.audio_item, parent, false);
        return new ContentHolder(view);
    }

    /**
     * The inner holder's three fields are package-visible, so the ViewBinder can assign them when
     * ButterKnife.bind runs.
     */
    class ContentHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.content_title_tv) TextView filename;
        @BindView(R.id.icon_folder) ImageView folder;
        @BindView(R.id.icon_arrow) ImageView arrow;

        public ContentHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }


    /**
     * Fades a loaded picture in over 500 ms, but only on the first successful load of each URI.
     * Later loads of the same URI, for example after scrolling back, appear at once.
     */
    private static class ImageFadeInListener extends SimpleImageLoadingListener {

        /**
         * The list is static, so one record of shown URIs is shared by every listener instance and
         * lasts as long as the class is loaded. Entries are only ever added to it.
         */
        static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedUris.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedUris.add(imageUri);
                }
            }
        }
    }

}
