/*
 * Lists local media for the selected renderer and opens a viewer or control screen when an item is
 * clicked. A radio group picks images, audio, video or documents. A checked button, or a device
 * change found in onResume, fills contentItems from MediaLibrary and posts CONTENT_GET_SUC. The
 * handler then shows the list, hides the progress bar and saves a copy as a new page in
 * pageHistory, and the back key pops those pages. A click on an entry whose isEnabled is true
 * loads a new list. Any other entry opens a screen, after AppState's playlist, devices or index
 * fields have been filled for that screen.
 */
package com.rennovex.andisplay.dlna.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.andisplay.DisplayApplication;
import com.rennovex.andisplay.android.RecyclerClickListener;
import com.rennovex.andisplay.state.AppState;
import com.rennovex.andisplay.media.MediaEntry;
import com.rennovex.andisplay.media.MediaLibrary;
import com.rennovex.andisplay.core.server.UpnpController;
import com.rennovex.andisplay.upnp.DidlHelper;
import com.rennovex.andisplay.dlna.adapter.LocalContentAdapter;
import com.rennovex.andisplay.dlna.dmp.MediaRenderer;
import com.rennovex.andisplay.dlna.dmp.LocalImageDisplay;
import com.rennovex.quickshare.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.fourthline.cling.model.ValidationException;
import org.seamless.util.MimeType;

public class LocalContentActivity extends DisconnectAwareActivity {
    @BindView(R.id.content_list)
    RecyclerView mContentLv;
    @BindView(R.id.dev_name_tv)
    TextView mTitleView;
    @BindView(R.id.player_prepairing)
    ProgressBar mProgressBarPreparing;

    @BindView(R.id.pic_radio)
    RadioButton imageRadioBtn;
    @BindView(R.id.music_radio)
    RadioButton audioRadioBtn;
    @BindView(R.id.video_radio)
    RadioButton videoRadioBtn;
    @BindView(R.id.doc_radio)
    RadioButton docRadioBtn;
    @BindView(R.id.content_group)
    RadioGroup contentRadioGroup;

    private Context context;
    private DisplayApplication application;
    private ArrayList<MediaEntry> contentItems = new ArrayList<MediaEntry>();
    /**
     * Holds the toString of the device whose content was last loaded. onResume reloads only when
     * this differs from the current selected device.
     */
    private String deviceKey; // identify selected device
    private LocalContentAdapter contentAdapter;
    /**
     * Key n holds a copy of the list shown as page n+1, so keys 0 to pageIndex-1 are present.
     */
    private Map<Integer, ArrayList<MediaEntry>> pageHistory = new HashMap<>(); // temporary record for page flip

    private String currentMimeType = "";
    /**
     * Counts the pages recorded in pageHistory. The handler increments it after each load, and
     * back or a new category lowers or resets it.
     */
    private Integer pageIndex = 0;

    private UpnpController upnpController ;
    final private int CONTENT_GET_SUC =1;
    /**
     * This Handler is built with no Looper argument during field setup, so it runs on the thread
     * that created the activity. List updates therefore reach the views from there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == CONTENT_GET_SUC){
                Log.d("JasonTest", "handler CONTENT_GET_SUC");

                contentAdapter.setItems(contentItems);
                contentAdapter.notifyDataSetChanged();
                mProgressBarPreparing.setVisibility(View.GONE);
                // Trace: a radio check sets pageIndex to 0, and this makes it 1 and stores the
                // list at key 0. Drilling into an entry then makes it 2 and stores the list at key
                // 1.
                pageIndex ++;

                ArrayList<MediaEntry> newEntryArray = new ArrayList<>();

                // A copy is stored because contentItems is cleared and refilled in place. Storing
                // the list itself would let later loads overwrite earlier pages.
                newEntryArray.addAll(contentItems);
                pageHistory.put(pageIndex-1,newEntryArray);
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_lay);
        ButterKnife.bind(this);
        // If getInstance throws, the exception is only printed and upnpController stays null.
        try {
            upnpController = UpnpController.getInstance(this);
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        // Runs after ButterKnife.bind, because it uses the bound list and radio group.
        initContentList();
    }
    /**
     * The full image list from the last image load. Label filtering in the click handler reads it.
     */
    ArrayList<MediaEntry> allItems = new ArrayList<MediaEntry>();
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only past the first page. With pageIndex 2, key 1 is removed, pageIndex becomes 1
        // and the page at key 0 is shown again. At page 1 the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK&&pageIndex>1){
            pageHistory.remove(pageIndex-1);
            pageIndex--;
            contentItems.clear();
            contentItems.addAll(pageHistory.get(pageIndex-1));
            contentAdapter.setItems(contentItems);
            contentAdapter.notifyDataSetChanged();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        context = this;

        application = (DisplayApplication)getApplication();

        MediaRenderer currentDevice = DisplayApplication.selectedDevice;

        // With no selected device only a toast is shown and nothing is loaded, so the list keeps
        // whatever it had.
        if(currentDevice == null) {
            Toast.makeText(context, R.string.not_select_dev, Toast.LENGTH_SHORT).show();
        } else {
            // Switches on the first resume, when deviceKey is still null, or when the selected
            // device's toString has changed since the last load.
            if( (deviceKey == null) || ("".equals(deviceKey)) ||
                    (!deviceKey.equals(currentDevice.toString())) // change device
                            ) {
                switchDevice();
            }
        }
    }

    private void initContentList() {
        contentAdapter = new LocalContentAdapter(this, contentItems);
        mContentLv.setAdapter(contentAdapter);
        mContentLv.setLayoutManager(new LinearLayoutManager(this));
        mContentLv.addOnItemTouchListener(new RecyclerClickListener(this, mContentLv, new RecyclerClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes contentItems, the same list the adapter displays.
                MediaEntry entry = contentItems.get(position);
                if (entry.isEnabled()){
                    // The list is cleared before the type branches. A mime type that matches none
                    // of them leaves it empty, and an empty page is still recorded.
                    contentItems.clear();
                    if (entry.getMimeType().equals("image")){
                        // A null label loads the full image set, or AppState.transmitters if that
                        // is not empty. A label keeps only the allItems entries with an equal
                        // label and copies them into AppState.devices.
                        if (entry.label==null){

                            allItems = MediaLibrary.getImageItems(upnpController.getAddress());
                            if (AppState.transmitters.size()>0){
                               contentItems.addAll(AppState.transmitters);
                            }else
                            {
                                contentItems.addAll(allItems);
                            }

                        }else {
                            AppState.devices.clear();
                            ArrayList<MediaEntry> subItems = new ArrayList<MediaEntry>();
                            for (MediaEntry item:allItems){
                                if (entry.label.equals(item.label)){
                                    subItems.add(item);
                                }
                            }
                            contentItems.addAll(subItems);
                            AppState.devices.addAll(contentItems);
                        }
                    }else if (entry.getMimeType().equals("audio")){
                        // AppState.playlist is kept equal to the shown list, so a clicked position
                        // indexes the same entry in it.
                        AppState.playlist.clear();
                        ArrayList<MediaEntry> subItems = new ArrayList<MediaEntry>();
                        subItems = MediaLibrary.getAudioItems(upnpController.getAddress());
                        contentItems.addAll(subItems);
                        AppState.playlist.addAll(contentItems);
                    }else if (entry.getMimeType().equals("video")){
                        AppState.playlist.clear();
                        ArrayList<MediaEntry> subItems = new ArrayList<MediaEntry>();
                        subItems = MediaLibrary.getVideoItems(upnpController.getAddress());
                        contentItems.addAll(subItems);
                        AppState.playlist.addAll(contentItems);
                    }else if (entry.getMimeType().equals("text")){
                        AppState.playlist.clear();
                        ArrayList<MediaEntry> subItems = new ArrayList<MediaEntry>();
                        subItems = MediaLibrary.getDocumentItems(MediaLibrary.documentMimeTypes,upnpController.getAddress());
                        contentItems.addAll(subItems);
                        AppState.playlist.addAll(contentItems);
                    }

                    // The display is updated when the handler processes this message, not within
                    // this click.
                    handler.sendEmptyMessage(CONTENT_GET_SUC);
                }else{
                    // The format comes from the protocol info of the entry's first resource.
                    MimeType fullMimeType = entry.getItem().getResources().get(0).getProtocolInfo()
                            .getContentFormatMimeType();
                    // An item with no known format is ignored without any message.
                    if(fullMimeType == null) return; // unknow format
                    String mimeCatalog = fullMimeType.getType();
                    if(mimeCatalog == null) return; // unknow format

                    // For example, image/jpeg gives currentMimeType "image/jpeg" and mimeCatalog
                    // "image". openControlScreen reads the full string.
                    currentMimeType = fullMimeType.toString(); // full content format mime type(e.g., image/jpeg)
                    Log.d("LocalContentActivity","MIMEtype:"+currentMimeType+",type:"+mimeCatalog);

                    // Major type "image" opens the image viewer with the position in
                    // AppState.imageIndex. Every other type opens the control screen with it in
                    // AppState.playlistIndex.
                    if (mimeCatalog.equals("image")){
                        AppState.imageIndex = position;
                        openImageScreen(entry);
                    }else {
                        AppState.playlistIndex = position;
                        openControlScreen(entry);
                    }
                }

            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        }));
        // Every check change sets pageIndex to 0. The four known buttons also clear the page
        // history and load their category. The clearCheck in switchDevice reports id -1, which
        // matches no case.
        contentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                pageIndex = 0;
                switch (checkedId){
                    case R.id.pic_radio:
                        pageHistory.clear();
                        loadImages();
                        break;
                    case R.id.music_radio:
                        pageHistory.clear();
                        loadMusic();
                        break;
                    case R.id.video_radio:
                        pageHistory.clear();
                        loadVideos();
                        break;
                    case R.id.doc_radio:
                        pageHistory.clear();
                        loadDocuments();
                        break;
                }
            }
        });
    }

    /**
     * Each non-image loader clears contentItems, fills it from MediaLibrary and mirrors it into
     * AppState.playlist, so a clicked position matches the playlist index. It then posts
     * CONTENT_GET_SUC.
     */
    private void loadMusic(){
        contentItems.clear();
        AppState.playlist.clear();
        ArrayList<MediaEntry> subItems = new ArrayList<MediaEntry>();
        subItems = MediaLibrary.getAudioItems(upnpController.getAddress());
        contentItems.addAll(subItems);
        AppState.playlist.addAll(contentItems);
        handler.sendEmptyMessage(CONTENT_GET_SUC);
    }
    private void loadDocuments(){
        contentItems.clear();
        AppState.playlist.clear();
        ArrayList<MediaEntry> subItems = new ArrayList<>();
        subItems = MediaLibrary.getDocumentItems(MediaLibrary.documentMimeTypes,upnpController.getAddress());
        contentItems.addAll(subItems);
        AppState.playlist.addAll(contentItems);
        handler.sendEmptyMessage(CONTENT_GET_SUC);
    }
    /**
     * Unlike the other loaders this leaves AppState.playlist untouched. allItems is kept for label
     * filtering when a folder is clicked.
     */
    private void loadImages() {
        contentItems.clear();
        // allItems is fetched even when transmitters are shown instead, so a later label click can
        // still filter the full set.
        allItems = MediaLibrary.getImageItems(upnpController.getAddress());
        if (AppState.transmitters.size()>0){
            contentItems.addAll(AppState.transmitters);
        }else
        {
            contentItems.addAll(allItems);
        }
        handler.sendEmptyMessage(CONTENT_GET_SUC);
    }
    private void loadVideos(){
        contentItems.clear();
        AppState.playlist.clear();
        ArrayList<MediaEntry> subItems = new ArrayList<MediaEntry>();
        subItems = MediaLibrary.getVideoItems(upnpController.getAddress());
        contentItems.addAll(subItems);
        AppState.playlist.addAll(contentItems);
        handler.sendEmptyMessage(CONTENT_GET_SUC);
    }



    /**
     * pageIndex returns to 0 and pageHistory is emptied, so the list of the category checked below
     * becomes page 1.
     */
    private void switchDevice() {
        pageIndex = 0;
        if (pageHistory==null){
            pageHistory = new HashMap<>();
        }else {
            pageHistory.clear();
        }

        // Requires DisplayApplication.selectedDevice to be set. onResume calls this only after
        // checking that it is not null.
        mTitleView.setText(DisplayApplication.selectedDevice.toString());
        DisplayApplication.selectedDevice.refresh();
        // RadioGroup reports nothing when the id passed to check is already checked. Clearing
        // first makes the following check always fire a load.
        contentRadioGroup.clearCheck();
        // The intent's "category" extra picks the starting button, and without it images are
        // shown.
        contentRadioGroup.check(getIntent().getIntExtra("category", R.id.pic_radio));
        // Set last, so the key names the device whose load was just started.
        deviceKey = DisplayApplication.selectedDevice.toString();
    }

    @Override
    protected void onSocketDisconnect() {
        finish();
    }

    private void openControlScreen(MediaEntry entry) {

        // Any full mime type starting with "audio" opens LocalMusicControlActivity, and all others
        // open LocalControlActivity. currentMimeType was set by the click just before this call.
        Intent intent = new Intent().setClass(this,currentMimeType.startsWith("audio") ? LocalMusicControlActivity.class : LocalControlActivity.class);
        intent.putExtra("name", entry.getItem().getTitle());
        intent.putExtra("playURI", entry.getItem().getFirstResource().getValue());
        intent.putExtra("currentContentFormatMimeType", currentMimeType);

        // If building the metadata fails, the error is printed and the screen still starts, only
        // without the "metaData" extra.
        try {
            intent.putExtra("metaData", DidlHelper.createMetadata(entry.getItem()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }
    private void openImageScreen(MediaEntry entry) {

        // Sends the same extras as openControlScreen, but always to LocalImageDisplay.
        Intent intent = new Intent(this,LocalImageDisplay.class);
        intent.putExtra("name", entry.getItem().getTitle());
        intent.putExtra("playURI", entry.getItem().getFirstResource().getValue());
        intent.putExtra("currentContentFormatMimeType", currentMimeType);

        try {
            intent.putExtra("metaData", DidlHelper.createMetadata(entry.getItem()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }
}
