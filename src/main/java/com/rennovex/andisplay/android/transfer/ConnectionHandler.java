/*
 * Receives a batch of files over one accepted socket on a worker thread, exchanging
 * length-prefixed FlatBuffers frames with the peer. The worker reads a group request and replies
 * with a status response. It creates a per-day folder under SnapshotConfig.snapshotDir. Then, for
 * each announced file, it reads a file request, acknowledges it and copies exactly that many raw
 * bytes from the stream into the folder. Progress goes to the optional ConnectionListener, which
 * may miss early callbacks if set after start(), and on every exit the worker closes the socket
 * and reports onHandlerClosed.
 */
package com.rennovex.andisplay.android.transfer;

import com.rennovex.andisplay.android.network2.ByteUtils;
import com.rennovex.andisplay.android.flatbuf.DeviceInfo;
import com.rennovex.andisplay.android.flatbuf.Flags;
import com.rennovex.andisplay.android.flatbuf.FrameMessage;
import com.rennovex.andisplay.android.flatbuf.Response;
import com.rennovex.andisplay.android.flatbuf.SessionInfo;
import com.google.flatbuffers.FlatBufferBuilder;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.noties.debug.Debug;

public class ConnectionHandler {
    private Socket socket;
    private ReceiveWorker worker;
    private ConnectionListener listener;

    /**
     * All callbacks run on the worker thread in this order: onHandlerStarted, onTransferStarted,
     * then an onFileStarted/onFileCompleted pair per file. onTransferCompleted comes only if every
     * announced file arrived, and onHandlerClosed always comes last.
     */
    interface ConnectionListener {
        void onHandlerStarted(ConnectionHandler handler);
        void onHandlerClosed(ConnectionHandler handler);
        void onTransferStarted(String label, String groupId, int count);
        void onFileStarted(String path, long length);
        void onFileCompleted(String path);
        void onTransferCompleted(String groupId);
    }

    public ConnectionHandler(Socket socket) {
        this.socket = socket;
    }

    private void notifyStarted() {
        if (listener != null) {
            listener.onHandlerStarted(this);
        }
    }

    public void start() {
        // The worker is created once, so repeated start() calls do nothing and a handler cannot
        // run two sessions.
        if (worker == null) {
            worker = new ReceiveWorker();
            worker.start();
        }
    }

    /**
     * Closing the socket from another thread makes the worker's blocked read fail, so the worker
     * leaves through its finally block, which also reports onHandlerClosed.
     */
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    private void notifyTransferStarted(String label, String groupId, int count) {
        if (listener != null) {
            listener.onTransferStarted(label, groupId, count);
        }
    }

    private void notifyFileStarted(String path, long length) {
        if (listener != null) {
            listener.onFileStarted(path, length);
        }
    }

    private void notifyFileCompleted(String path) {
        if (listener != null) {
            listener.onFileCompleted(path);
        }
    }

    private void notifyTransferCompleted(String groupId) {
        if (listener != null) {
            listener.onTransferCompleted(groupId);
        }
    }

    private void notifyDisconnected() {
        if (listener != null) {
            listener.onHandlerClosed(this);
        }
    }

    /**
     * Runs the whole session on its own thread; the methods below are called only from run() and
     * share the handler's socket.
     */
    private class ReceiveWorker extends Thread {
        public ReceiveWorker() {
        }

        // Reads a frame prefixed by a 4-byte length.
        private byte[] readFrame(InputStream recvStream) throws IOException {
            byte[] len = new byte[4];
            if (!readFully(recvStream, len, len.length)) {
                return null;
            }

            // The 4 prefix bytes are decoded by ByteUtils.readIntLE and accepted only in the range
            // 1 to 32766. A decoded 0 or 40000 is logged and yields null without reading the body.
            int msgLen = ByteUtils.readIntLE(len);
            if (msgLen > 0 && msgLen < 32767) {
                byte[] data = new byte[msgLen];
                if(readFully(recvStream, data, msgLen)){
                    return data;
                }
            } else {
                Debug.e("the length is incorrect. len=%d", msgLen);
            }
            // Null covers end of stream, a short read and a bad length alike; every caller treats
            // it as the end of the session.
            return null;
        }

        // Wraps the payload in a frame message and writes it with a 4-byte length prefix.
        private void sendMessage(FlatBufferBuilder builder, int dataOffset, byte messageType) throws IOException {
            OutputStream sendStream = socket.getOutputStream();
            FrameMessage.startFrameMessage(builder);
            // Outgoing frames are stamped version 1, while the parse methods accept incoming
            // requests only as version 0.
            FrameMessage.addVersion(builder, (byte) 1);
            FrameMessage.addPayload(builder, dataOffset);
            FrameMessage.addKind(builder, messageType);
            int rootOffset = FrameMessage.endFrameMessage(builder);
            builder.finish(rootOffset);

            ByteBuffer messageBuf = builder.dataBuffer();
            // FlatBufferBuilder fills its buffer from the back, so the finished message runs from
            // position to limit. For example, position 40 and limit 64 give a 24-byte message and
            // a prefix of 24.
            int messageLength = messageBuf.limit() - messageBuf.position();
            byte[] lengthData = new byte[4];
            ByteUtils.writeIntLE(messageLength, lengthData, 0);
            sendStream.write(lengthData);

            byte[] messageData = new byte[messageLength];
            messageBuf.get(messageData);
            sendStream.write(messageData);
            sendStream.flush();
        }

        /**
         * Accepts only a version 0 frame of kind 1 and reads its payload as DeviceInfo. Anything
         * else is logged and returns null, which run() answers with a status 1 response.
         */
        private DeviceInfo parseGroupRequest(byte[] headerData) {
            ByteBuffer buf = ByteBuffer.wrap(headerData);
            FrameMessage rootCmdType = FrameMessage.getRootAsFrameMessage(buf);
            byte cmdVersion = rootCmdType.version();
            if (cmdVersion == 0) {
                byte msgType = rootCmdType.kind();
                if (msgType == 1) {
                    DeviceInfo deviceInfo = new DeviceInfo();
                    rootCmdType.payload(deviceInfo);
                    return deviceInfo;
                } else {
                    Debug.e("wrong data type:%d", msgType);
                    return null;
                }
            } else if (cmdVersion == 1) {
                Debug.e("wrong cmd type, expect group request.");
                return null;
            } else {
                Debug.e("wrong cmd type");
                return null;
            }
        }

        /**
         * Accepts only a version 0 frame of kind 3 and reads its payload as SessionInfo. A null
         * result makes receiveFile return false and ends the session.
         */
        private SessionInfo parseFileRequest(byte[] headerData) {
            ByteBuffer buf = ByteBuffer.wrap(headerData);
            FrameMessage rootCmdType = FrameMessage.getRootAsFrameMessage(buf);
            byte cmdVersion = rootCmdType.version();
            if (cmdVersion == 0) {
                byte msgType = rootCmdType.kind();
                if (msgType == 3) {
                    SessionInfo fileInfo = new SessionInfo();
                    rootCmdType.payload(fileInfo);
                    return fileInfo;
                } else {
                    return null;
                }
            } else if (cmdVersion == 1) {
                Debug.e("wrong cmd type, expect group request.");
                return null;
            } else {
                return null;
            }
        }

        /**
         * Sends an empty-flag message of kind 4. The peer is expected to wait for it before
         * sending the file's raw bytes.
         */
        private void sendAck() throws IOException {
            FlatBufferBuilder builder = new FlatBufferBuilder(0);
            Flags.startFlags(builder);
            Flags.addFlag(builder, (byte) 0);
            int flags = Flags.endFlags(builder);
            sendMessage(builder, flags, (byte) 4);
        }

        /**
         * Builds a Response sent as kind 2. run() uses status 1 with count 0 when the group
         * request cannot be parsed, and status 0 with the remote sequence value when it is
         * accepted.
         */
        private void sendGroupResponse(OutputStream sendStream, int recorders, byte code, String error) throws IOException {
            FlatBufferBuilder builder = new FlatBufferBuilder(0);
            int errorOffset = builder.createString(error);
            Response.startResponse(builder);
            Response.addStatus(builder, code);
            Response.addCount(builder, recorders);
            Response.addData(builder, errorOffset);
            int dataOffset = Response.endResponse(builder);
            sendMessage(builder, dataOffset, (byte) 2);
        }

        // Copies the next length bytes of the socket stream (one file; the next file's request may follow) into the file.
        private void writeFileData(File file, long length) throws IOException {
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            try {
                InputStream is = socket.getInputStream();
                int nread = 0;
                byte[] buffer = new byte[10240];

                // Each read asks for at most the remaining byte count, so the next file's request
                // frame is never consumed. A 25000-byte file reads as 10240, 10240 and 4520,
                // leaving length at 0; the cast is within range because the minimum never exceeds
                // 10240.
                while (length > 0 && (nread = is.read(buffer, 0, (int) Math.min(buffer.length, length))) > 0) {
                    out.write(buffer, 0, nread);
                    length -= nread;
                }
                // read() returning -1 stops the loop early, leaving length above zero, so a
                // truncated file is reported as EOFException rather than kept as complete.
                if (length > 0) {
                    throw new EOFException("the stream ended " + length + " bytes before the end of " + file.getName());
                }

                out.flush();
            } finally {
                out.close();
            }
        }

        private boolean isInsideDir(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Canonical paths resolve ".." and symbolic links, so a label such as "../x" resolves
            // outside and fails. The trailing separator stops a sibling like "snap-1x" from
            // passing as inside "snap-1".
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }

        /**
         * Handles one file: it reads and parses the request, reports and acknowledges it, checks
         * that the label stays inside the folder, recreates the file and copies its bytes. A false
         * result ends the session.
         */
        private boolean receiveFile(File snapshotDir, int index) throws IOException {
            InputStream socket_is = socket.getInputStream();
            byte[] fileRequest = readFrame(socket_is);
            if (fileRequest == null) {
                return false;
            }

            SessionInfo fileInfo = parseFileRequest(fileRequest);
            if (fileInfo == null) {
                Debug.e("failed to parse file request data");
                return false;
            }

            notifyFileStarted(fileInfo.label(), fileInfo.length());
            // The acknowledgement goes out before the name check and file creation, so a rejected
            // or uncreatable file ends the connection after the peer was told to send.
            sendAck();

            // The label from the peer is used as a path relative to the day's folder.
            File snapFile = new File(snapshotDir, fileInfo.label());
            if (!isInsideDir(snapshotDir, snapFile)) {
                Debug.e("file name %s is outside of the snapshot folder", fileInfo.label());
                return false;
            }
            // A file of the same name from an earlier transfer that day is deleted and replaced.
            if (snapFile.exists()) {
                snapFile.delete();
            }
            boolean isCreated = snapFile.createNewFile();
            if (!isCreated) {
                Debug.e("failed to create file for %s, writable?", fileInfo.label());
                return false;
            }
            writeFileData(snapFile, fileInfo.length());
            notifyFileCompleted(snapFile.getAbsolutePath());

            return true;
        }

        @Override
        public void run() {
            super.run();

            // Reported before any I/O, so the listener hears of the handler even if the first read
            // fails.
            notifyStarted();

            try {
                InputStream recvStream = socket.getInputStream();
                OutputStream sendStream = socket.getOutputStream();

                byte[] headerData = readFrame(recvStream);
                if (headerData == null) {
                    Debug.e("failed to read group header");
                    return;
                }

                DeviceInfo remoteDev = parseGroupRequest(headerData);
                if (remoteDev == null) {
                    Debug.e("faild to parse group file request");
                    sendGroupResponse(sendStream, 0, (byte) 1, "parse command failed.");
                    return;
                }

                notifyTransferStarted(remoteDev.name(), remoteDev.groupId(), remoteDev.fileCount());

                Debug.v("going to create folder for snapshot.");
                Date date = new Date();
                // yyyyMMdd gives one folder per calendar day, so all transfers on the same day
                // share "snap-" plus that eight-digit stamp.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                String foldername = formatter.format(date.getTime());
                File snapDir = new File(SnapshotConfig.snapshotDir, "snap-" + foldername);
                if (!snapDir.exists()) {
                    snapDir.mkdirs();
                }

                sendGroupResponse(sendStream, remoteDev.sequence(), (byte) 0, "Yes");

                Debug.v("going to receive file logic.");
                // The count comes from the group request; the first failed file returns at once,
                // skipping onTransferCompleted.
                for (int f = 0; f < remoteDev.fileCount(); f++) {
                    if (!receiveFile(snapDir, f)) {
                        return;
                    }
                }
                notifyTransferCompleted(remoteDev.groupId());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Reached on normal completion, on each early return and on IOException, so the
                // socket is always closed and onHandlerClosed always fires once per session.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                notifyDisconnected();
            }
        }

        /**
         * Loops until len bytes are in buffer, since a single read may return fewer. End of stream
         * or an IOException, including one caused by close() from another thread, is logged and
         * turned into false rather than thrown.
         */
        private boolean readFully(InputStream is, byte[] buffer, int len) {
            int offset = 0;
            while (offset < len) {
                try {
                    int blockSize = is.read(buffer, offset, len - offset);
                    if (blockSize <= 0) {
                        return false;
                    }
                    offset += blockSize;
                } catch (IOException e) {
                    Debug.e(e);
                    return false;
                }
            }
            return true;
        }
    }
}
