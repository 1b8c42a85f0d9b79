/*
 * Parses paired --key value arguments into options, then binds its UDP and TCP listeners, giving
 * each accepted connection its own daemon thread that decodes length-prefixed FlatBuffers frames,
 * logs one line per message through print and writes any reply to the same socket. print appends
 * to a shared line list and wakes await, so in-process callers can block until a given line
 * appears. Mirror connections share one mirroring slot, and startMirroring refuses a different
 * sender while one mirrors. stop closes every registered socket and joins each worker for up to a
 * second, so a new instance can rebind the ports.
 */
package receiver;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.protobuf.CodedOutputStream;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rennovex.andisplay.android.flatbuf.FrameMessage;
import com.rennovex.andisplay.android.h.Message;
import com.rennovex.andisplay.android.h.RecordList;
import com.rennovex.andisplay.android.net.message.ResponseCmd;
import com.rennovex.andisplay.schema.HeaderBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

/**
 * Stand-in for the display receiver device and its servers, which this machine lacks: a plain Java
 * program (no android.* classes) that speaks the receiver's side of the app's protocols on
 * loopback and prints one line for every message it gets. Every reply is computed from what it got
 * and from its options. Discovery UDP 11105, relay PIN TCP (--relay-port), mirror control TCP 11102,
 * remote control TCP 11022, file upload TCP (--upload-port), reverse touch TCP 11110; it writes the
 * receiver, share-link and upload QR codes and pushes snapshots to the phone's TCP 11109.
 */
public class StandInReceiver {

    private static final List<String> OPTIONS = Arrays.asList("name", "model", "host", "pin", "access-pin",
            "relay-port", "upload-port", "upload-dir", "qr-dir", "snapshot", "phone", "ssid", "wifi-password", "apps", "share-host");
    private static final Map<Integer, String> KEYS = Map.of(3, "home", 4, "back", 24, "volume-up",
            25, "volume-down", 26, "power", 164, "mute", 219, "assist");
    private static final String[] POINTER = {"move", "left-click", "right-click", "hscroll-start", "hscroll",
            "hscroll-end", "vscroll-start", "vscroll", "vscroll-end", "9", "10", "lmb-down", "lmb-up"};

    private final Map<String, String> opt = new HashMap<>();
    final String name, model, host, pin, accessPin;
    private final File uploadDir;
    private final List<String[]> apps = new ArrayList<>();
    private final List<byte[]> icons = new ArrayList<>();

    private final List<String> lines = new ArrayList<>();
    private final List<Closeable> open = Collections.synchronizedList(new ArrayList<>());
    private final List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean running = true;
    private Mirror mirroring;
    private byte mirroringSender;
    private final AtomicInteger uploads = new AtomicInteger(), snapshots = new AtomicInteger();

    private interface Handler {
        void serve(Socket s) throws IOException;
    }

    private StandInReceiver(String... args) {
        for (int i = 0; i < args.length; i += 2) {
            String key = args[i].startsWith("--") ? args[i].substring(2) : "";
            if (!OPTIONS.contains(key) || i + 1 >= args.length) {
                throw new IllegalArgumentException("bad option " + args[i] + "; options: --" + String.join(" --", OPTIONS));
            }
            opt.put(key, args[i + 1]);
        }
        name = opt.getOrDefault("name", "Stand-in receiver");
        model = opt.getOrDefault("model", "StandIn-1");
        host = opt.getOrDefault("host", "127.0.0.1");
        pin = opt.get("pin");
        accessPin = opt.get("access-pin");
        uploadDir = new File(opt.getOrDefault("upload-dir", "target/receiver/uploads"));
        for (String app : opt.getOrDefault("apps", "Browser/org.standin.browser/1.0,Video/org.standin.video/2.1,"
                + "Music/org.standin.music/3.2").split(",")) {
            apps.add(app.split("/", 3));
        }
    }

    /** Starts all listeners; returns when they are bound. */
    public static StandInReceiver start(String... args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StandInReceiver receiver = new StandInReceiver(args);
        try {
            receiver.begin();
        } catch (IOException | RuntimeException e) {
            receiver.stop();
            throw e;
        }
        return receiver;
    }

    private void begin() throws IOException {
        for (int i = 0; i < apps.size(); i++) {
            icons.add(icon(Color.getHSBColor(i / (float) apps.size(), 0.8f, 0.9f)));
        }
        discovery();
        listen("relay", Integer.parseInt(opt.getOrDefault("relay-port", "10022")), this::relay);
        listen("mirror", 11102, s -> new Mirror(this, s).serve());
        listen("remote", 11022, this::remote);
        int uploadPort = Integer.parseInt(opt.getOrDefault("upload-port", "11120"));
        listen("upload", uploadPort, this::upload);
        listen("touch", 11110, this::touch);

        String receiverQr = "http://203.0.113.10/q/v?p=" + b64("{\"data\":{\"ssid\":" + q(opt.getOrDefault("ssid", name))
                + ",\"spwd\":" + q(opt.getOrDefault("wifi-password", "")) + ",\"name\":" + q(name)
                + ",\"ip\":" + q(host) + ",\"dpwd\":" + q(accessPin == null ? "" : accessPin) + "}}");
        String uploadQr = b64("{\"port\":" + uploadPort + ",\"type\":1,\"ips\":[" + q(host) + "]}");
        print("upload: QR payload " + uploadQr);
        File qrDir = new File(opt.getOrDefault("qr-dir", "target/receiver/qr"));
        writeQr(new File(qrDir, "qr-receiver.png"), receiverQr);
        writeQr(new File(qrDir, "qr-upload.png"), uploadQr);
        writeQr(new File(qrDir, "qr-share-link.png"), "http://" + opt.getOrDefault("share-host", "cast.example") + "/v/"
                + Base64.getUrlEncoder().withoutPadding().encodeToString(castMessage()));
        String snapshot = opt.get("snapshot");
        if (snapshot != null) {
            thread("snapshot", () -> pushSnapshotOrPrint(new File(snapshot)));
        }
    }

    public static void main(String[] args) throws Exception {
        StandInReceiver receiver = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("snap ")) {
                receiver.pushSnapshotOrPrint(new File(line.substring(5).trim()));
            } else if (!line.isBlank()) {
                receiver.print("stdin: unknown command (use: snap FILE)");
            }
        }
        Thread.currentThread().join();
    }

    // ---- the public API for tests that start it in-process ----

    /** Waits for a printed line containing text (lines printed before the call count too). */
    public synchronized String await(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (int seen = 0; ; ) {
            for (; seen < lines.size(); seen++) {
                if (lines.get(seen).contains(text)) return lines.get(seen);
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    public synchronized List<String> lines() {
        return new ArrayList<>(lines);
    }

    public synchronized boolean isMirroring() {
        return mirroring != null;
    }

    /** Closes every socket and thread, so that another one can start on the same ports. */
    public void stop() {
        running = false;
        synchronized (open) {
            for (Closeable c : open) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
            open.clear();
        }
        for (Thread t : new ArrayList<>(threads)) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    synchronized void print(String line) {
        lines.add(line);
        System.out.println(line);
        notifyAll();
    }

    // ---- mirroring state, kept for all mirror connections ----

    synchronized boolean startMirroring(Mirror m, byte sender) {
        if (mirroring != null && mirroringSender != sender) return false;
        mirroring = m;
        mirroringSender = sender;
        return true;
    }

    /** Sets mirroring off; m == null stops whoever mirrors, else only m. */
    synchronized void stopMirroring(Mirror m, String why) {
        if (mirroring != null && (m == null || m == mirroring)) {
            mirroring = null;
            print("mirror: mirroring off (" + why + ")");
        }
    }

    synchronized byte mirroringSender() {
        return mirroring != null ? mirroringSender : 0;
    }

    /** Last byte of its own address, the "ip" byte of its mirror packets. */
    byte octet() {
        try {
            byte[] a = InetAddress.getByName(host).getAddress();
            return a[a.length - 1];
        } catch (IOException e) {
            return 0;
        }
    }

    // ---- listeners ----

    private void thread(String what, Runnable run) {
        Thread t = new Thread(() -> {
            try {
                run.run();
            } finally {
                threads.remove(Thread.currentThread());
            }
        }, "receiver-" + what);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private void listen(String what, int port, Handler h) throws IOException {
        ServerSocket server = new ServerSocket();
        open.add(server);
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, port));
        thread("accept-" + what, () -> {
            while (running) {
                Socket s;
                try {
                    s = server.accept();
                    open.add(s);
                    if (!running) {
                        s.close();
                        return;
                    }
                } catch (IOException e) {
                    return;
                }
                thread(what, () -> {
                    print(what + ": connection from " + s.getRemoteSocketAddress());
                    try {
                        h.serve(s);
                        print(what + ": connection closed");
                    } catch (IOException | RuntimeException e) {
                        if (running) print(what + ": connection closed (" + e + ")");
                    } finally {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                        open.remove(s);
                    }
                });
            }
        });
    }

    /** Discovery: UDP 11105 on its own address and on the loopback broadcast address 127.255.255.255. */
    private void discovery() throws IOException {
        // One socket takes the probes sent to its own address (a typed IP), the other those sent to
        // the loopback broadcast address; both are answered from its own address.
        DatagramSocket udp = bindUdp(host), broadcast = bindUdp("127.255.255.255");
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] ip = InetAddress.getByName(host).getAddress();
        reply.write(2);
        reply.write(ip.length);
        reply.write(ip);
        for (String s : new String[]{name, model}) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            reply.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(b.length).array());
            reply.write(b);
        }
        byte[] answer = reply.toByteArray();
        for (DatagramSocket socket : new DatagramSocket[]{udp, broadcast}) {
            String to = socket == udp ? host : "broadcast";
            thread("discovery", () -> {
                byte[] buf = new byte[1024];
                while (running) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(p);
                        // Answers only this machine: every run stays on loopback.
                        boolean answers = p.getLength() > 0 && buf[0] == 1 && p.getAddress().isLoopbackAddress();
                        print("discovery: probe to " + to + " from " + p.getSocketAddress() + " length=" + p.getLength()
                                + " type=" + (p.getLength() > 0 ? buf[0] : -1)
                                + (answers ? " -> reply name=" + name + " model=" + model + " ip=" + host : " ignored"));
                        if (answers) udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                    } catch (IOException e) {
                        if (running) print("discovery: " + e);
                        return;
                    }
                }
            });
        }
    }

    private DatagramSocket bindUdp(String address) throws IOException {
        DatagramSocket udp = new DatagramSocket(null);
        open.add(udp);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(address, 11105));
        return udp;
    }

    /** Relay PIN server: ResponseCmd frames with a 4-byte big-endian length. */
    private void relay(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        for (ByteBuffer f; (f = Fb.read(in, ByteOrder.BIG_ENDIAN)) != null; ) {
            ResponseCmd req = ResponseCmd.fromBuffer(f);
            Fb body = (Fb) req.getBody(new Fb()), extra = (Fb) req.getExtra(new Fb());
            String given = extra != null ? extra.s(0) : null;
            boolean ok = given != null && given.equals(pin);
            String deviceId = model + "-" + Integer.toHexString((name + host).hashCode());
            print("relay: request cmd=" + req.getCmd() + " tag=" + req.getTag() + " text="
                    + (body != null ? q(body.s(0)) : null) + " pin=" + given
                    + (ok ? " -> DeviceList address=" + host + " name=" + name + " id=" + deviceId : " -> wrong PIN"));
            FlatBufferBuilder b = new FlatBufferBuilder(0);
            int list = 0;
            if (ok) {
                int addresses = b.createVectorOfTables(new int[]{b.createString(host)});
                int hostName = b.createString(name), id = b.createString(deviceId);
                b.startObject(3);
                b.addOffset(0, addresses, 0);
                b.addOffset(1, hostName, 0);
                b.addOffset(2, id, 0);
                list = b.endObject();
            }
            b.startObject(1);
            b.addByte(0, (byte) (ok ? 1 : 3), 0);
            int type = b.endObject();
            ResponseCmd.startTable(b);
            ResponseCmd.addCmd(b, (byte) 2);
            ResponseCmd.addBody(b, type);
            if (ok) {
                ResponseCmd.addTag(b, (byte) 6);
                ResponseCmd.addExtra(b, list);
            }
            Fb.write(out, b, ResponseCmd.endTable(b), ByteOrder.BIG_ENDIAN);
        }
    }

    /** Remote control: h.Message frames with a 4-byte big-endian length. */
    private void remote(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        for (ByteBuffer f; (f = Fb.read(in, ByteOrder.BIG_ENDIAN)) != null; ) {
            Message m = Message.getRootAsMessage(f);
            Fb data = (Fb) m.getData(new Fb()), extra = (Fb) m.getExtra(new Fb());
            String head = "remote: kind=" + m.getKind() + " flag=" + m.getFlag() + " target="
                    + (data != null ? data.s(0) : null) + " ";
            switch (m.getFlag()) {
                case 19:
                    print(head + "ping -> ping reply");
                    answer(out, (byte) 20, 0);
                    break;
                case 5:
                    int code = extra.i(0);
                    print(head + "key code=" + code + " (" + KEYS.getOrDefault(code, "?") + ")");
                    break;
                case 7:
                    int action = extra.i(2);
                    print(head + "pointer x=" + extra.i(0) + " y=" + extra.i(1) + " action=" + action + " ("
                            + (action >= 0 && action < POINTER.length ? POINTER[action] : "?") + ")");
                    break;
                case 11:
                    print(head + "app-list request -> " + apps.size() + " apps");
                    FlatBufferBuilder b = new FlatBufferBuilder(0);
                    int[] records = new int[apps.size()];
                    for (int i = 0; i < records.length; i++) {
                        String[] a = apps.get(i);
                        int appName = b.createString(a[0]), pkg = b.createString(a.length > 1 ? a[1] : a[0]);
                        int icon = b.createByteVector(icons.get(i)), version = b.createString(a.length > 2 ? a[2] : "1.0");
                        b.startObject(4);
                        b.addOffset(0, appName, 0);
                        b.addOffset(1, pkg, 0);
                        b.addOffset(2, icon, 0);
                        b.addOffset(3, version, 0);
                        records[i] = b.endObject();
                    }
                    int vector = b.createVectorOfTables(records);
                    RecordList.startRecordList(b);
                    b.addOffset(0, vector, 0);
                    answer(out, b, (byte) 12, RecordList.endRecordList(b));
                    break;
                case 3:
                    String pkg = extra.s(0);
                    String app = apps.stream().filter(a -> a.length > 1 && a[1].equals(pkg)).map(a -> a[0])
                            .findFirst().orElse("not installed");
                    print(head + "launch package=" + pkg + " (" + app + ")");
                    break;
                default:
                    print(head + "unknown");
                    break;
            }
        }
    }

    private void answer(OutputStream out, byte flag, int extra) throws IOException {
        answer(out, new FlatBufferBuilder(0), flag, extra);
    }

    /** A kind-2 answer with data Toggle{state 1}. */
    private void answer(OutputStream out, FlatBufferBuilder b, byte flag, int extra) throws IOException {
        b.startObject(1);
        b.addByte(0, (byte) 1, 0);
        int toggle = b.endObject();
        Message.startMessage(b);
        Message.addKind(b, (byte) 2);
        Message.addData(b, toggle);
        Message.addFlag(b, flag);
        if (extra != 0) Message.addExtra(b, extra);
        Fb.write(out, b, Message.endMessage(b), ByteOrder.BIG_ENDIAN);
    }

    /** A small PNG icon: one solid rounded square in the app's colour. */
    private static byte[] icon(Color color) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRoundRect(2, 2, 44, 44, 12, 12);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /** File upload, one connection per file: schema.Message frames with a big-endian length. */
    private void upload(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        ByteBuffer f = Fb.read(in, ByteOrder.BIG_ENDIAN);
        if (f == null) return;
        com.rennovex.andisplay.schema.Message m = com.rennovex.andisplay.schema.Message.getRootAsMessage(f);
        Fb header = (Fb) m.getPayload(new Fb());
        int length = header != null ? header.i(1) : 0;
        print("upload: request flag=" + m.getFlag() + " header flag=" + (header != null ? header.b(0) : null)
                + " length=" + length + " -> accept");
        uploadReply(out, (byte) 0);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; data.size() < length && (n = in.read(buf, 0, Math.min(buf.length, length - data.size()))) > 0; ) {
            data.write(buf, 0, n);
        }
        byte[] bytes = data.toByteArray();
        String ext = bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? ".png"
                : bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8 ? ".jpg" : ".bin";
        uploadDir.mkdirs();
        File file = new File(uploadDir, "upload-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date())
                + "-" + uploads.incrementAndGet() + ext);
        Files.write(file.toPath(), bytes);
        print("upload: stored " + file.getPath() + " size=" + bytes.length + " of " + length);
        uploadReply(out, (byte) (bytes.length == length ? 0 : 1));
    }

    private static void uploadReply(OutputStream out, byte result) throws IOException {
        FlatBufferBuilder b = new FlatBufferBuilder(0);
        HeaderBuilder.start(b);
        HeaderBuilder.addFlag(b, result);
        int header = HeaderBuilder.end(b);
        com.rennovex.andisplay.schema.Message.start(b);
        com.rennovex.andisplay.schema.Message.addFlag(b, (byte) 2);
        com.rennovex.andisplay.schema.Message.addPayload(b, header);
        Fb.write(out, b, com.rennovex.andisplay.schema.Message.end(b), ByteOrder.BIG_ENDIAN);
    }

    /** Reverse touch: 13-byte little-endian header, then 6 bytes per pointer; no reply. */
    private void touch(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] h = new byte[13];
        while (true) {
            try {
                in.readFully(h);
            } catch (EOFException e) {
                return;
            }
            ByteBuffer le = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
            int n = h[12] & 0xFF;
            if (le.getInt(0) != 0xFF55AA00 || le.getInt(4) != 13 + 6 * n) {
                print("touch: bad header " + Arrays.toString(h));
                return;
            }
            byte[] p = new byte[6 * n];
            in.readFully(p);
            ByteBuffer pl = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
            StringBuilder line = new StringBuilder("touch: packet pointers=" + n + " time=" + le.getInt(8));
            for (int i = 0; i < n; i++) {
                line.append(" [action=").append(p[6 * i]).append(" id=").append(p[6 * i + 1])
                        .append(" x=").append(pl.getShort(6 * i + 2) & 0xFFFF)
                        .append(" y=").append(pl.getShort(6 * i + 4) & 0xFFFF).append(']');
            }
            print(line.toString());
        }
    }

    // ---- QR codes and snapshot push ----

    private void writeQr(File file, String payload) throws IOException {
        try {
            BitMatrix m = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            file.getParentFile().mkdirs();
            ImageIO.write(img, "png", file);
            print("qr: wrote " + file.getPath() + " payload " + payload);
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    private void pushSnapshotOrPrint(File file) {
        try {
            pushSnapshot(file, opt.getOrDefault("phone", "127.0.0.1"));
        } catch (IOException e) {
            print("snapshot: push of " + file + " failed (" + e + ")");
        }
    }

    /** Sends one picture to the phone's TCP 11109 (FrameMessage frames with a little-endian length). */
    public void pushSnapshot(File file, String phoneHost) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        int sequence = snapshots.incrementAndGet();
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(phoneHost, 11109), 5000);
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            FlatBufferBuilder b = new FlatBufferBuilder(0);
            int deviceName = b.createString(name), group = b.createString(name + "-" + sequence);
            b.startObject(4);
            b.addInt(0, sequence, 0);
            b.addOffset(1, deviceName, 0);
            b.addInt(2, 1, 0);
            b.addOffset(3, group, 0);
            frame(out, b, (byte) 1, b.endObject());
            FrameMessage m = FrameMessage.getRootAsFrameMessage(readLE(in));
            Fb response = (Fb) m.payload(new Fb());
            boolean ok = m.kind() == 2 && response != null && response.b(1) == 0;
            print("snapshot: phone reply version=" + m.version() + " kind=" + m.kind()
                    + (response != null ? " sequence=" + response.i(0) + " code=" + response.b(1) + " text=" + response.s(2) : ""));
            if (!ok) return;

            b = new FlatBufferBuilder(0);
            int fileName = b.createString(file.getName());
            b.startObject(2);
            b.addLong(0, data.length, 0);
            b.addOffset(1, fileName, 0);
            frame(out, b, (byte) 3, b.endObject());
            m = FrameMessage.getRootAsFrameMessage(readLE(in));
            print("snapshot: phone ack version=" + m.version() + " kind=" + m.kind());
            out.write(data);
            out.flush();
            s.shutdownOutput();
            while (in.read() != -1) {
                // the phone closes once the file is saved
            }
            print("snapshot: sent " + file.getName() + " size=" + data.length + " to " + phoneHost + ":11109");
        }
    }

    private static void frame(OutputStream out, FlatBufferBuilder b, byte kind, int payload) throws IOException {
        FrameMessage.startFrameMessage(b);
        FrameMessage.addVersion(b, (byte) 0);
        FrameMessage.addKind(b, kind);
        FrameMessage.addPayload(b, payload);
        Fb.write(out, b, FrameMessage.endFrameMessage(b), ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer readLE(InputStream in) throws IOException {
        ByteBuffer f = Fb.read(in, ByteOrder.LITTLE_ENDIAN);
        if (f == null) throw new EOFException("the phone closed the connection");
        return f;
    }

    /** Share-link message: CastMessage{3: CastInfo{1 ssid, 2 password, 3 device password, 4 ip}}. */
    private byte[] castMessage() throws IOException {
        ByteArrayOutputStream info = new ByteArrayOutputStream(), message = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(info);
        out.writeString(1, opt.getOrDefault("ssid", name));
        out.writeString(2, opt.getOrDefault("wifi-password", ""));
        out.writeString(3, accessPin == null ? "" : accessPin);
        out.writeString(4, host);
        out.flush();
        out = CodedOutputStream.newInstance(message);
        out.writeByteArray(3, info.toByteArray());
        out.flush();
        return message.toByteArray();
    }

    private static String b64(String json) {
        return Base64.getUrlEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON string literal. */
    private static String q(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
