/*
 * Shows the upload list and pushes picked files to one remote host. onCreate reads port, hosts and
 * paths from the intent; queueFiles wraps each path in a FileInfo, registers it in the
 * application-wide send list, asks the handler to draw the list, then submits a task that starts a
 * background thread. That thread makes one FileSender per file and runs it on
 * DisplayApplication.fileExecutor, and sender callbacks post progress messages to the main-thread
 * handler, which updates the matching row. When 100 arrives with no sender pending, or the user
 * leaves, stopAndExit stops the senders, clears the shared list and finishes.
 */
package com.rennovex.andisplay.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.rennovex.andisplay.DisplayApplication;
import com.rennovex.andisplay.android.i.SortOrder;
import com.rennovex.andisplay.android.model.FileInfo;
import com.rennovex.andisplay.android.network2.FileUtils;
import com.rennovex.quickshare.R;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.noties.debug.Debug;

public class SendFilesActivity extends TitleBarActivity {
    @BindView(R.id.tv_send_files_status) TextView tvStatus;
    @BindView(R.id.rv_send_files) RecyclerView mSendFileRecyclerView;

    /**
     * Destination port from the "port" extra, 0 when the extra is absent.
     */
    private int port;
    /**
     * Only the first entry is used, as the host for every FileSender.
     */
    private ArrayList<String> ips;
    private ArrayList<String> photoList;
    /**
     * Holds every FileInfo built in queueFiles, including ones that isPathValid later rejects.
     */
    private List<FileInfo> fileItems = new ArrayList<>();
    /**
     * One entry per file, added in send-list order by the send thread and read by isAnySending and
     * stopAllSenders.
     */
    private List<FileSender> senders = new CopyOnWriteArrayList<>();
    /**
     * Replaced on each 1634 message; row indexes are indexes into the sorted send list.
     */
    private CommonAdapter<Map.Entry<String, FileInfo>> adapter;
    private FileSendTask sendTask;

    /**
     * Created as a field initializer on the main thread, so it runs on the main looper and is the
     * only route from the send thread to the views.
     */
    private Handler handler = new Handler() {
        @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case 1633: // upload state of one file: arg1 = position, arg2 = progress
                            int index = msg.arg1;
                            int state = msg.arg2;
                            // Progress for a row the current adapter does not have is dropped
                            // here.
                            if (index >= 0 && index < adapter.getItemCount()) {
                                updateProgress(index, state);
                            }
                            break;
                        case 1634: // file list changed
                            showFileList();
                            break;
                        case 1636: // status text in obj
                            showStatus(msg.obj.toString());
                            break;
                    }
                }
    };

    /**
     * Goes through taskExecutor; the catch keeps an exception from startSending from escaping into
     * that executor.
     */
    private Runnable createSendTask() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    SendFilesActivity.this.startSending();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Hands each file to fileExecutor without waiting for it, so how many files move at once
     * depends on that executor.
     */
    private class FileSendTask implements Runnable {
        @Override
        public void run() {
            List<Map.Entry<String, FileInfo>> list = DisplayApplication.getInstance().getSendFiles();
            // Same comparator as showFileList. Progress messages carry info.getPosition(), set in
            // queueFiles, as the row index, which is the index in this sorted list.
            Collections.sort(list, SortOrder.byPosition);

            for (Map.Entry<String, FileInfo> entry : list) {
                FileInfo info = entry.getValue();
                FileSender sender = new FileSender(ips.get(0), SendFilesActivity.this.port, info);
                sender.setListener(new FileSender.FileSendListener() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onProgress(long current, long total) {
                        // The multiply is done in long before the cast, so large files don't
                        // overflow; current 512 of total 2048 gives 51200 / 2048 = 25.
                        int progress = (int) (current * 100 / total);

                        Debug.e("sending:" + info.getFilePath() + "\nProgress:" + progress);

                        Message msg = new Message();
                        msg.what = 1633;
                        msg.arg1 = info.getPosition();
                        msg.arg2 = progress;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(FileInfo fileInfo) {
                        // The result is written back to the shared list, and 100 then reaches
                        // updateProgress as a finished row.
                        fileInfo.setSendResult(1);
                        DisplayApplication.getInstance().updateSendFile(fileInfo);

                        Message msg = new Message();
                        msg.what = 1633;
                        msg.arg1 = fileInfo.getPosition();
                        msg.arg2 = 100;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(Throwable ex, FileInfo fileInfo) {
                        // -1 as progress makes convert show the failed text for this row.
                        fileInfo.setSendResult(-1);
                        DisplayApplication.getInstance().updateSendFile(fileInfo);

                        Message msg = new Message();
                        msg.what = 1633;
                        msg.arg1 = fileInfo.getPosition();
                        msg.arg2 = -1;
                        handler.sendMessage(msg);
                    }
                });

                // Kept so that back press can poll isAnySending and stopAndExit can stop every
                // sender; the list is safe to read on the main thread while this one adds.
                senders.add(sender);
                DisplayApplication.fileExecutor.execute(sender);

            }
        }
    }

    private void stopAllSenders() {
        for (FileSender sender : senders) {
            if (sender != null) {
                sender.stop();
            }
        }
    }

    /**
     * Leaving while a sender is pending needs confirmation; the cancel button gets no listener, so
     * only confirm reaches stopAndExit.
     */
    @Override
    public void onBackPressed() {
        if (isAnySending()) {
            showConfirmDialog(getString(R.string.interrupt_upload_tips),
                getString(R.string.confirm_btn_title),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAndExit();
                    }
                },
                getString(R.string.cancel_btn_title),
                null);
        }
        else {
            stopAndExit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_files;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.port = intent.getIntExtra("port", 0);
        intent.getIntExtra("type", 0);
        this.ips = intent.getStringArrayListExtra("ips");

        this.photoList = intent.getStringArrayListExtra("photo_list");
        // queueFiles, and with it all sending, runs only when at least one path was passed.
        if (photoList.size() > 0) {
            queueFiles(photoList);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Senders are stopped before the shared send list is cleared and the activity finishes.
     */
    private void stopAndExit() {
        stopAllSenders();

        if (sendTask != null) {
            sendTask = null;
        }
        DisplayApplication.getInstance().clearSendFiles();
        finish();
    }

    /**
     * Returns true at the first pending sender; an empty list, as before the send thread adds any,
     * gives false.
     */
    private boolean isAnySending() {
        for (FileSender sender : senders) {
            if (sender != null && sender.isPending()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the adapter over the whole send list on each call; sorting with the same comparator
     * as FileSendTask keeps row index equal to each FileInfo's position.
     */
    private void showFileList() {

        mSendFileRecyclerView.setVisibility(View.VISIBLE);
        List<Map.Entry<String, FileInfo>> list = DisplayApplication.getInstance().getSendFiles();
        Collections.sort(list, SortOrder.byPosition);
        adapter = new CommonAdapter<Map.Entry<String, FileInfo>>(getContext(), R.layout.item_file_transfer, list) {
            @Override
            protected void convert(ViewHolder holder, Map.Entry<String, FileInfo> stringFileInfoEntry, int position) {
                FileInfo value = stringFileInfoEntry.getValue();
                holder.setText(R.id.tv_item_file_transfer_file_name, value.getFileName());
                holder.setText(R.id.tv_item_file_transfer_file_path, value.getFilePath());
                holder.setText(R.id.tv_item_file_transfer_size, FileUtils.formatSize(value.getSize()));
                // Status from progress: 100 shows success, 0 ready, 37 shows "37%", and -1 from
                // onError falls through to failed.
                if (value.getProgress() >= 100) {
                    holder.setText(R.id.tv_item_file_transfer_status, getString(R.string.upload_state_success));
                } else {
                    if (value.getProgress() == 0) {
                        holder.setText(R.id.tv_item_file_transfer_status, getString(R.string.upload_state_ready));
                    } else if (value.getProgress() < 100 && value.getProgress() > 0) {
                        holder.setText(R.id.tv_item_file_transfer_status, value.getProgress() + "%");
                    } else {
                        holder.setText(R.id.tv_item_file_transfer_status, getString(R.string.upload_state_failed));
                    }
                }
                holder.<ProgressBar>getView(R.id.pb_item_file_transfer).setProgress(value.getProgress());
            }
        };
        mSendFileRecyclerView.setAdapter(adapter);
        mSendFileRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The guard keeps repeated calls from stacking one more divider each time.
        if (mSendFileRecyclerView.getItemDecorationCount() == 0) {
            mSendFileRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
    }

    /**
     * The task loop gets its own plain thread; taskExecutor only ran the code that starts it.
     */
    private void startSending() {
        sendTask = new FileSendTask();
        new Thread(sendTask).start();
    }


    @Override
    protected String getTitleText() {
        return getString(R.string.upload_list_title);
    }

    @Override
    protected void applyTitleStyle(int color) {
        super.applyTitleStyle(color);
    }

    @Override
    protected void applyContentStyle(int color) {
        super.applyContentStyle(color);
    }

    /**
     * Reached only through the 1636 message, so callers on other threads must post rather than
     * call it.
     */
    private void showStatus(String msg) {
        tvStatus.setText(msg);
        Debug.e(msg);
    }

    /**
     * FileInfo ids start at 1, but the position set below is the 0-based index in the send list. A
     * path that throws is not added; the paths after it still are.
     */
    private void queueFiles(ArrayList<String> photoList) {
        // The index advances even when a path throws, so paths A, B (throws), C give ids 1 and 3.
        int index = 1;
        for (String path : photoList) {
            try {
                File file = new File(path);
                FileInfo info = new FileInfo(index, path, FileUtils.ensureFileSize(file));
                fileItems.add(info);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            index ++;
        }

        for (FileInfo fileInfo : fileItems) {
            if (fileInfo != null) {
                if (isPathValid(fileInfo.getFilePath())) {
                    // Position is the list size before the add: on an empty list the first valid
                    // file gets 0 and the next 1.
                    fileInfo.setPosition(DisplayApplication.getInstance().getSendFiles().size());
                    DisplayApplication.getInstance().addSendFile(fileInfo);

                    // One 1634 per added file; all are queued before the send task is submitted.
                    handler.sendEmptyMessage(1634);
                }
            }
        }
        Runnable runnable = createSendTask();
        // Submitted only after every file is in the send list, since FileSendTask reads that list
        // once.
        DisplayApplication.taskExecutor.execute(runnable);
    }

    /**
     * Writes into the same FileInfo the row displays, so the redraw from notifyItemChanged shows
     * the new value.
     */
    private void updateProgress(final int index, int progress) {
        if (index >= 0 && index < adapter.getItemCount()) {
            adapter.getDatas().get(index).getValue().setProgress(progress);
            adapter.notifyItemChanged(index);

            // Only a finished file can trigger the exit, and only when no sender still reports
            // pending.
            if (progress == 100 && !isAnySending()) {
                showTip(getString(R.string.upload_success_tips));
                Debug.e("All Send success!");
                stopAndExit();
            }
        }
    }
}
