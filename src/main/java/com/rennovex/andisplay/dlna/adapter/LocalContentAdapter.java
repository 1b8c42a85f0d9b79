/*
 * Lists local MediaEntry items in a RecyclerView, giving folders, pictures, videos, audio and
 * office documents their own icons. The constructor decodes every icon once and builds shared
 * display options. onBindViewHolder picks an icon from the MIME type of an item's first resource,
 * and for pictures and videos it starts an asynchronous thumbnail load through the shared
 * ImageLoader. The list is held by reference and can be swapped with setItems.
 */
package com.rennovex.andisplay.dlna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.andisplay.media.MediaEntry;
import com.rennovex.quickshare.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.fourthline.cling.support.model.DIDLObject;
import org.seamless.util.MimeType;

import ru.noties.debug.Debug;

/**
 * Adapter for displaying media entries in a RecyclerView
 */
public class LocalContentAdapter extends RecyclerView.Adapter<LocalContentAdapter.ContentHolder> {
    /**
     * This is the image library's singleton; it must be initialised before the first bind calls
     * displayImage.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener imageListener = new ImageFadeInListener();
    private LayoutInflater inflater;
    private List<MediaEntry> items;
    private final DisplayImageOptions displayOptions;

    /**
     * Each icon is decoded once per adapter and reused for every row, so binding never decodes a
     * resource bitmap.
     */
    private Bitmap iconImage;
    private Bitmap iconVideo;
    private Bitmap iconAudio;
    private Bitmap iconFolder;

    private Bitmap iconDoc;
    private Bitmap iconXls;
    private Bitmap iconPdf;
    private Bitmap iconTxt;
    private Bitmap iconPpt;
    private final Bitmap iconDocx;
    private final Bitmap iconXlsx;
    private final Bitmap iconPptx;
    private Bitmap iconUnknown;

    public LocalContentAdapter(Context context, List<MediaEntry> items) {
        super();
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        iconImage = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_image);
        iconVideo = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_video);
        iconAudio = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_audio);
        iconFolder = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_folder);
        iconDoc = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_doc);
        iconXls = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_xls);
        iconPdf = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_pdf);
        iconTxt = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_txt);
        iconPpt = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_ppt);
        iconDocx = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_docx);
        iconXlsx = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_xlsx);
        iconPptx = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_pptx);
        iconUnknown = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_unkown);

        // Thumbnails show icon_image while loading, ic_empty for an empty URI and ic_error on
        // failure. They are cached in memory and on disk, with corners rounded at a 20-pixel
        // radius.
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
        // Holders are reused across rows; only video rows show a duration, and a thumbnail still
        // loading for the holder's last row must not land on this one.
        holder.duration.setText("");
        imageLoader.cancelDisplayTask(holder.folder);
        Debug.d("itemTitle:"+entry.getTitle());
        // Entries with isEnabled false are files; enabled entries are drawn as folders in the else
        // branch.
        if (!entry.isEnabled()){
            DIDLObject item = entry.getItem();
            // Only the first resource is consulted, so the item must carry at least one. With no
            // MIME type, none of the icon or title settings below run, and the holder keeps
            // whatever a previous bind left.
            MimeType mimeType = item.getResources().get(0).getProtocolInfo().getContentFormatMimeType();
            if (mimeType != null) {
                String mimetype = mimeType.toString();
                String type = mimeType.getType();
                // Pictures and videos hide the title so the thumbnail fills the row. Audio and
                // document rows set it visible again, which a reused holder needs.
                if (type.equals("image")){
                    holder.filename.setVisibility(View.GONE);
                    holder.folder.setImageBitmap(iconImage);
                    String uri = item.getFirstResource().getValue();

                    if (entry.getAlbumArt()!=null){
                        uri = "file://"+entry.getAlbumArt();
                    } else if(entry.getThumbnail()!=null){
                        uri = "file://"+entry.getThumbnail();
                    }

                    imageLoader.displayImage(uri, holder.folder, displayOptions, imageListener);
                } else if (type.equals("video")){
                    holder.filename.setVisibility(View.GONE);
                    holder.folder.setImageBitmap(iconVideo);
                    // For video entries the string from getAlbumArt is written into the duration
                    // field; otherwise the field stays empty because of the reset above.
                    if (entry.getAlbumArt()!=null){
                        holder.duration.setText(entry.getAlbumArt());
                    }
                    // Video thumbnails use the thumbnail path if present, otherwise a frame of
                    // the video file itself.
                    if (entry.getThumbnail()!=null){
                        String videoImage = entry.getThumbnail();
                        Debug.d("video thumb Path:"+entry.getThumbnail());
                        Uri uri = Uri.fromFile(new File(videoImage));
                        imageLoader.displayImage(""+uri, holder.folder, displayOptions, imageListener);
                    } else {
                        Uri uri = Uri.fromFile(new File(entry.getPath()));
                        Debug.d("video thumb uri:"+uri);
                        imageLoader.displayImage(""+uri, holder.folder, displayOptions, imageListener);
                    }

                } else if (type.equals("audio")){
                    holder.filename.setVisibility(View.VISIBLE);
                    holder.folder.setImageBitmap(iconAudio);
                } else {

                    holder.filename.setVisibility(View.VISIBLE);

                    // Documents are matched by exact, case-sensitive comparison of the full MIME
                    // string. Anything not listed, including other text types, gets the unknown
                    // icon.
                    if (mimetype.equals("application/msword")) {
                        holder.folder.setImageBitmap(iconDoc);
                    } else if (mimetype.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        holder.folder.setImageBitmap(iconDocx);
                    } else if (mimetype.equals("application/pdf")) {
                        holder.folder.setImageBitmap(iconPdf);
                    } else if (mimetype.equals("application/vnd.ms-excel")) {
                        holder.folder.setImageBitmap(iconXls);
                    } else if (mimetype.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                        holder.folder.setImageBitmap(iconXlsx);
                    } else if (mimetype.equals("text/plain")) {
                        holder.folder.setImageBitmap(iconTxt);
                    } else if (mimetype.equals("application/vnd.ms-powerpoint")) {
                        holder.folder.setImageBitmap(iconPpt);
                    } else if (mimetype.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                        holder.folder.setImageBitmap(iconPptx);
                    } else {
                        holder.folder.setImageBitmap(iconUnknown);
                    }
                }
            }

            // The arrow is hidden for every file entry whatever its type, including those with no
            // MIME type; only folders show it.
            holder.arrow.setVisibility(View.GONE);
        } else {
            // Folders always show the title, undoing a hide left by an earlier picture or video
            // bind on this holder.
            holder.filename.setVisibility(View.VISIBLE);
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
        // content_item must contain all four ids that ContentHolder binds, including
        // video_duration_tv.
        View view = inflater.inflate(R.layout.content_item, parent, false);
        return new ContentHolder(view);
    }

    /**
     * ButterKnife.bind fills these package-visible fields from the row; duration is the extra view
     * this adapter uses for video rows.
     */
    class ContentHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.content_title_tv) TextView filename;
        @BindView(R.id.icon_folder) ImageView folder;
        @BindView(R.id.icon_arrow) ImageView arrow;
        @BindView(R.id.video_duration_tv) TextView duration;

        public ContentHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }

    /**
     * Fades a thumbnail in over 500 ms the first time its URI loads with a bitmap, and shows it
     * without animation on every later load of that URI.
     */
    private static class ImageFadeInListener extends SimpleImageLoadingListener {

        /**
         * The list is static and synchronized, so one growing record is shared by all listener
         * instances of this class; entries are never removed.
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

    /**
     * Only the list reference is replaced. The caller must then call a notify method, or the
     * RecyclerView keeps showing rows bound from the old list.
     */
    public void setItems(List<MediaEntry> items) {
        this.items = items;
    }
}
