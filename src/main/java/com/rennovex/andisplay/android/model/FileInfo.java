/*
 * Serializable record of one file: its path, the file name derived from that path, its size, a
 * position, a progress value and a send result code. Only position, progress and sendResult can
 * change after construction.
 */
package com.rennovex.andisplay.android.model;

import java.io.File;
import java.io.Serializable;

public class FileInfo implements Serializable {

    private String fileName;
    private String filePath;
    private int sendResult;
    private int position;
    private int progress;
    private long size;

    /**
     * fileName is the last path segment taken by File.getName, e.g. "/sdcard/a/b.jpg" gives
     * "b.jpg"; size is stored as given, not read from disk.
     */
    public FileInfo(int pos, String path, long size) {
        this.position = pos;
        this.filePath = path;
        File f = new File(path);
        this.fileName = f.getName();
        this.size = size;

    }

    public void setSendResult(int result) {
        this.sendResult = result;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    public long getSize() {
        return size;
    }

    /**
     * Leaves every field at its default: null strings and zero numbers.
     */
    public FileInfo() {

    }

    @Override
    public String toString() {
        return "FileInfo:{" +
                "filePath='" + filePath + '\'' +
                ", sendResult=" + sendResult +
                ", size=" + size +
                ", position=" + position +
                '}';
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
