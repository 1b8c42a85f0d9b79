/*
 * The first getInstance binds PORT and starts a daemon accept thread. Every connection is then
 * handled on its own thread by serve, which reads the request line, drops the headers, resolves
 * the path with find and answers with a 404 or a 200 carrying the whole file. find maps item paths
 * to MediaStore rows by _id, and maps other paths to files whose guessed MIME type is an image.
 * getAddress gives the host part that clients put in front of those paths.
 */
package com.rennovex.andisplay.core.server;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.rennovex.andisplay.DisplayApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fourthline.cling.model.ValidationException;

import ru.noties.debug.Debug;

/**
 * The phone's media server: serves the items that MediaLibrary lists over HTTP on port 8192, for
 * the renderer that plays them. Paths: /audio-item-&lt;id&gt;, /video-item-&lt;id&gt;,
 * /image-item-&lt;id&gt; and /text-item-&lt;ext&gt;&lt;id&gt; (MediaStore rows by _id); any other path is
 * a picture by its absolute path (album art, thumbnails). One instance for the process.
 */
public class UpnpController {

    public static final int PORT = 8192;
    /**
     * Group 1 is the kind and group 2 the id. Letters before the digits are ignored, so
     * "/text-item-pdf42" looks up row 42. matches() needs the whole path, so a query string makes
     * it fail.
     */
    private static final Pattern ITEM = Pattern.compile("/(audio|video|image|text)-item-[a-z]*(\\d+)");

    private static UpnpController instance;

    private UpnpController() throws IOException {
        final ServerSocket server = new ServerSocket();
        // Lets a new server bind the port while an earlier socket on it is still closing.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(PORT));
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop never exits. An accept error is logged and the next accept follows.
                while (true) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        Debug.e(e);
                    }
                }
            }
        }, "media-server");
        // A daemon thread does not keep the process alive.
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Starts the media server on first use; a port that can't be bound throws. */
    public static synchronized UpnpController getInstance(Context context) throws ValidationException {
        // Synchronized, so only one server is bound. A failed bind leaves instance null, so the
        // next call tries again.
        if (instance == null) {
            try {
                instance = new UpnpController();
            } catch (IOException e) {
                // The bind IOException reaches callers wrapped as cling's ValidationException.
                throw new ValidationException("media server not started on port " + PORT, e);
            }
        }
        return instance;
    }

    /** "&lt;phone ip&gt;:8192", the host part of the URLs that MediaLibrary gives the items. */
    public String getAddress() {
        return DisplayApplication.getIpAddress() + ":" + PORT;
    }

    private static void serve(Socket socket) {
        // The socket is closed after each response, which matches the Connection: close header.
        try (Socket s = socket) {
            // ISO-8859-1 maps each byte to one char, so the raw request bytes survive until URL
            // decoding.
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
            // A connection closed before any line gives "null", which splits into one element, so
            // the length check below leads to a 404.
            String[] request = String.valueOf(in.readLine()).split(" ");
            String header;
            // Headers are read up to the blank line and dropped.
            do {
                header = in.readLine();
            } while (header != null && !header.isEmpty());
            OutputStream out = s.getOutputStream();
            // request[1] is the path. UTF-8 decoding turns "%20" into a space before matching.
            String[] file = request.length > 1 ? find(URLDecoder.decode(request[1], "UTF-8")) : null;
            // file[0] is null when the MediaStore row has no DATA path.
            if (file == null || file[0] == null || !new File(file[0]).isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
                return;
            }
            File media = new File(file[0]);
            // Content-Length is the file size at this moment, and the body below is the whole
            // file.
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + file[1] + "\r\nContent-Length: " + media.length()
                    + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            // HEAD gets the headers only; every other method also gets the body.
            if (!"HEAD".equals(request[0])) {
                try (InputStream data = new FileInputStream(media)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = data.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            Debug.e(e);
        }
    }

    /** The file path and MIME type that a request path names, or null. */
    private static String[] find(String path) {
        Matcher m = ITEM.matcher(path);
        if (!m.matches()) {
            // A path outside the item scheme is served only if its extension guesses an image
            // type. "/sdcard/a.jpg" gives image/jpeg; "/sdcard/a.txt" gives text/plain and so a
            // 404.
            String mime = URLConnection.guessContentTypeFromName(path);
            return mime != null && mime.startsWith("image/") ? new String[]{path, mime} : null;
        }
        Uri table;
        switch (m.group(1)) {
            case "audio":
                table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case "video":
                table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case "image":
                table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                // Text items are looked up in the general Files table.
                table = MediaStore.Files.getContentUri("external");
        }
        // Asks for the file path and MIME type of the row whose _id is the number from the path.
        Cursor cursor = DisplayApplication.instance.getContentResolver().query(table,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE}, "_id=?",
                new String[]{m.group(2)}, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is used, and no row gives null and a 404.
            return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        } finally {
            // Runs even if getString throws, so the cursor is always closed.
            cursor.close();
        }
    }
}
