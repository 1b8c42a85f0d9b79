/*
 * Sends one file to a host over TCP and is meant to run on its own thread. run connects and sends
 * a request carrying the file length, then waits for a reply whose header flag is 0 before
 * sendFile streams the raw bytes. A second reply then decides success. Every framed message is a
 * 4-byte big-endian length, built by intToBytes and read by bytesToInt, followed by that many
 * bytes read back through readFully. Progress and the outcome go to the optional listener, and
 * isPending reports whether the final confirmation came.
 */
package com.rennovex.andisplay.android;

import com.google.flatbuffers.FlatBufferBuilder;

import com.rennovex.andisplay.android.model.FileInfo;
import com.rennovex.andisplay.schema.Header;
import com.rennovex.andisplay.schema.Message;
import com.rennovex.andisplay.schema.HeaderBuilder;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import ru.noties.debug.Debug;

/**
 * 文件发送器
 */
public class FileSender implements Runnable{

    /**
     * Callbacks run on the thread executing run; a run that gets past the stopped check calls
     * onStart first and then at most one of onSuccess or onError.
     */
    public interface FileSendListener{

        void onStart();

        void onProgress(long sentBytes, long totalBytes);

        void onSuccess(FileInfo task);

        void onError(Throwable error, FileInfo task);
    }

    private String host;
    private int port;
    private FileInfo task;
    private FileSendListener listener;
    /**
     * Checked only at the top of run, so stop has an effect only if called before run starts.
     */
    private boolean stopped;
    /**
     * Becomes true only after the receiver's final reply carries header flag 0.
     */
    private boolean sent;
    /**
     * Monitor held while each chunk is written, and waited on while paused is set.
     */
    private final Object lock = new Object();
    private boolean paused;

    public FileSender(String host, int port, FileInfo task) {
        this.host = host;
        this.port = port;
        this.task = task;

    }


    /**
     * Streams the file in 10 KiB chunks with no framing, because the receiver already learned the
     * length from the header. Progress totals come from task.getSize, not from the file, and the
     * input stream is closed even if a write fails.
     */
    private void sendFile(OutputStream out, File file) throws IOException{
        Debug.v("going to send file content.");
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        byte[] buf = new byte[10 * 1024];
        int len;
        long total = task.getSize();
        long sent = 0;
        long lastTime = System.currentTimeMillis();
        try {
            while((len = in.read(buf)) > 0){
               synchronized (lock){
                   // While paused is set, the chunk is held until another thread notifies lock; an
                   // interrupt is printed and the write goes ahead.
                   if(paused){
                       try {
                           lock.wait();
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   }
                   out.write(buf, 0, len);
                   sent += len;
                   long time = System.currentTimeMillis();
                   // Limits progress to about five reports a second: with lastTime at 1000 ms,
                   // chunks ending at 1150 and 1200 report nothing, and one at 1201 reports and
                   // moves lastTime to 1201. The last chunks may go unreported, so onProgress need
                   // not reach total.
                   if(time - lastTime > 200){
                       if(listener != null){
                           listener.onProgress(sent, total);
                       }
                       lastTime = time;
                   }
               }
            }
            out.flush();
        } finally {
            in.close();
        }
        Debug.v("file content sent.");
    }

    /**
     * Accepts a reply only when the Message flag is 2 and returns its payload as a Header; any
     * other flag gives null, which run treats as a rejection.
     */
    private Header parseResponse(byte[] recv){
        Message message = Message.getRootAsMessage(ByteBuffer.wrap(recv));
        if(message.getFlag() == 2){
            Header header = new Header();
            message.getPayload(header);
            return header;
        }else{
            return null;
        }
    }



    @Override
    public void run() {
        if(stopped) return;

        Socket socket = null;
        try {
            if(listener != null) listener.onStart();
            socket = new Socket();
            // Gives up after 5000 ms with an IOException, which the catch below reports.
            socket.connect(new InetSocketAddress(host, port), 5000);
            InputStream inputStream = socket.getInputStream();
            OutputStream out = socket.getOutputStream();

            // 验证文件是否存在且可读，且长度放得进头部的 int 字段 (the length must fit the header's int value)
            File file = new File(task.getFilePath());
            // The length bound keeps the (int) cast exact, so a 3 GB file is reported as invalid
            // rather than sent with a wrapped length.
            if(file.exists() && file.isFile() && file.canRead() && file.length() <= Integer.MAX_VALUE){
                int fileLen = (int)file.length();
                Debug.v("file length=%d", fileLen);
                FlatBufferBuilder builder = new FlatBufferBuilder(0);
                buildHeader(builder, fileLen);
                ByteBuffer buffer = builder.dataBuffer();
                Debug.v("header limit=%d, position=%d", buffer.limit(), buffer.position());
                // FlatBuffers builds back to front, so the message spans position to limit;
                // position 40 and limit 64 give a 24-byte header.
                int buflen = buffer.limit() - buffer.position();
                Debug.v("header buf len=%d", buflen);

                // buf is reused later to receive the 4-byte length of each reply.
                byte[] buf = new byte[4];
                intToBytes(buflen, buf, 0);
                out.write(buf);
                byte[] headerBuf = new byte[buflen];
                buffer.get(headerBuf);
                printHex(headerBuf, buflen);
                out.write(headerBuf);
                out.flush();
                Debug.v("sent the header buf, then going to read the response.");

                // 解析回复消息
                if(!readFully(inputStream, buf, buf.length)) throw new EOFException("no response from " + host);
                int length = bytesToInt(buf);
                Debug.v("response length=%d", length);
                // A negative length is rejected before it becomes an array size.
                checkResponseLength(length);
                byte[] recv = new byte[length];
                if(!readFully(inputStream, recv, recv.length)) throw new EOFException("short response from " + host);
                Debug.v("has read the response, going to analyze it");
                Header header = parseResponse(recv);
                // Header flag 0 is the only acceptance; null or any other flag is reported as an
                // invalid response.
                if(header != null && header.getFlag() == 0){
                    Debug.v("get the OK response.");
                    // 发送文件内容给Service端
                    sendFile(out, file);
                    Debug.v("file has sent, going to read response");
                    // The result reply uses the same framing and is read only after the whole file
                    // is written and flushed.
                    if(!readFully(inputStream, buf, buf.length)) throw new EOFException("no result from " + host);
                    length = bytesToInt(buf);
                    Debug.v("response len=%d", length);
                    checkResponseLength(length);
                    recv = new byte[length];
                    if(!readFully(inputStream, recv, recv.length)) throw new EOFException("short result from " + host);
                    header = parseResponse(recv);
                    // 只有接收端确认收齐才算成功 (success only once the receiver reports the file whole)
                    if(header != null && header.getFlag() == 0){
                        Debug.v("response result:%d", header.getFlag());
                        this.sent = true;
                        if(listener != null){
                            listener.onSuccess(task);
                        }
                    }else if(listener != null){
                        listener.onError(new Throwable("upload failed."), task);
                    }
                }else{
                    Debug.v("not a valid response.");
                    if(listener != null){
                        listener.onError(new Throwable("not a valid response."), task);
                    }
                }
            }else{
                Debug.e("file invalid");
                if(listener != null) {
                    listener.onError(new Throwable("file invalid"), task);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Connection, write and short-read failures all end here, since EOFException is an
            // IOException.
            if(listener != null) listener.onError(e, task);
        }finally {
            if(socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Debug.v("send file thread exit.");
        }
    }

    public void stop() {
        stopped = true;
    }
    /**
     * Builds the request: a Header with flag 1 and the file length as value, inside a Message with
     * flag 1. The Header must be ended before Message.start, because FlatBuffers cannot build
     * nested tables at once.
     */
    private void buildHeader(FlatBufferBuilder builder, int fileLen) {
        HeaderBuilder.start(builder);
        HeaderBuilder.addFlag(builder, (byte) 1);
        HeaderBuilder.addValue(builder, fileLen);
        int header = HeaderBuilder.end(builder);
        Message.start(builder);
        Message.addFlag(builder, (byte) 1);
        Message.addPayload(builder, header);
        int end = Message.end(builder);
        builder.finish(end);
    }

    private static void checkResponseLength(int length) throws IOException {
        if (length < 0) {
            throw new IOException("invalid response length: " + length);
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked. Returns false on end of stream or
     * on an IOException, which is logged and swallowed; run turns false into EOFException.
     */
    private boolean readFully(InputStream in, byte[] buffer, int size){
        int received = 0;
        int remain = size;
        while(received < size){
            try {
                int ret = in.read(buffer, received, remain);
                if (ret <= 0) {
                    Debug.e("Read data error (" + host);
                    return false;
                }
                received += ret;
                remain = size - received;
            } catch (IOException e) {
                Debug.e("Recv data error for " + host);
                return false;
            }
        }
        return true;
    }



    public void setListener(FileSendListener listener) {
        this.listener = listener;
    }



    /**
     * Addition binds tighter than shift, so each step is (previous + next byte) << 8, giving
     * big-endian order: 00 00 01 2C yields 300.
     */
    public static int bytesToInt(byte[] src) {
        return ((((src[0] & 0xff)<<8)+(src[1] & 0xff)<<8)+(src[2] & 0xff)<<8)+(src[3] & 0xff);
    }

    /**
     * Inverse of bytesToInt: 300 is written as 00 00 01 2C from offset to offset + 3.
     */
    public static void intToBytes(int src, byte[] buf, int offset) {
        buf[offset + 3] = (byte) (src & 0xff);
        buf[offset + 2] = (byte) ((src >> 8) & 0xff);
        buf[offset + 1] = (byte) ((src >> 16) & 0xff);
        buf[offset + 0] = (byte) ((src >> 24) & 0xff);

    }


    /**
     * Prints to standard output as space-separated uppercase hex, padding single digits so 0x0A
     * prints as 0A.
     */
    public static void printHex(byte[] b, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(" " + hex.toUpperCase());
        }
        System.out.println(sb.toString());
    }

    /**
     * Stays true after a failed or stopped run as well as before any run.
     */
    public boolean isPending() {
        return !sent;
    }
}
