/*
 * Exchanges FlatBuffers Message tables with the peer over Netty and pings it every 5000 ms while
 * the channel is active. The request methods each build a payload table and a Link whose target is
 * the AppSettings name, and sendMessage wraps both in a kind-1 Message and writes it through the
 * stored context. messageReceived reads each incoming frame; kind-2 replies whose Toggle state is
 * 1 are routed by flag to the apps-list decoder or to the ping gap check. channelActive stores the
 * context and starts the ping thread; channelInactive posts a CommandEvent of type 13, stops
 * pinging and clears the context, after which sends are only logged.
 */
package com.rennovex.andisplay.android.network;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.rennovex.andisplay.android.events.CommandEvent;
import com.rennovex.andisplay.android.model.AppInfo;
import com.rennovex.andisplay.android.model.AppInfoList;
import com.rennovex.andisplay.android.h.Counter;
import com.rennovex.andisplay.android.h.Empty;
import com.rennovex.andisplay.android.h.Holder;
import com.rennovex.andisplay.android.h.Link;
import com.rennovex.andisplay.android.h.Message;
import com.rennovex.andisplay.android.h.Record;
import com.rennovex.andisplay.android.h.RecordList;
import com.rennovex.andisplay.android.h.Stats;
import com.rennovex.andisplay.android.h.Toggle;
import com.rennovex.andisplay.android.i.AppSettings;
import com.google.flatbuffers.FlatBufferBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import ru.noties.debug.Debug;

/**
 * Sharable lets the single instance that ConnectionManager creates sit in every channel's
 * pipeline; context and lastPingTime then belong to whichever channel last became active.
 */
@ChannelHandler.Sharable
public class ConnectionHandler extends SimpleChannelInboundHandler<ByteBuf> {
    private AppsInfoListener listener;

    private ChannelHandlerContext context;
    private long lastPingTime;
    private PingThread pingThread;

    /**
     * Measures the gap between consecutive flag-20 replies. The first reply after channelActive
     * only sets the clock. Replies at 0 ms and 12000 ms give an interval of 12000, over the 10000
     * limit, so a CommandEvent of type 13 is posted; pings go out every 5000 ms. The clock is
     * reset on every reply, whether or not the event fires.
     */
    private void checkPingTimeout(ChannelHandlerContext ctx, Message message) {

        if (lastPingTime == 0) {
            lastPingTime = System.currentTimeMillis();
        }

        long interval = System.currentTimeMillis() - lastPingTime;
        if (interval > 10000) {//10s
            Log.d("Jason", "processPingResponse ====COMMAND_KEYCONTROL_SOCKET_DISCONNECTED====");
            CommandEvent evt = new CommandEvent();
            evt.type = 13;
            EventBus.getDefault().post(evt);
        }
        lastPingTime = System.currentTimeMillis();
    }

    private void handleResponse(ChannelHandlerContext context, Message message) {

        // The reply's data table is read as a Toggle, whose state decides whether the flag is
        // acted on.
        Toggle td = new Toggle();
        message.getData(td);

        byte state = td.state();

        if (state == 1) {
            byte type = message.getFlag();
            switch (type) {
                // Flag 12 carries a RecordList in extra, which becomes the apps list.
                case 12:
                    RecordList rl = new RecordList();
                    message.getExtra(rl);
                    processAppsInfoResponse(context, rl);
                    break;
                case 20:
                    checkPingTimeout(context, message);
                    break;
            }

        } else {
            handleUnknown(state, message);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        this.context = ctx;
        // Reset so the first reply on this channel starts the gap clock instead of being measured
        // against an earlier connection.
        lastPingTime = 0;
        // Each activation starts a new ping thread; stopPing in channelInactive ends it.
        startPing();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        InetSocketAddress address = (InetSocketAddress) ctx.channel().remoteAddress();
        Debug.v("===channelInactive===" + address.getHostName());

        // The same CommandEvent type 13 that checkPingTimeout posts on a long gap, so subscribers
        // get it either way.
        CommandEvent evt = new CommandEvent();
        evt.type = 13;
        EventBus.getDefault().post(evt);
        stopPing();
        this.context = null;
    }

    @Override
    protected void messageReceived(ChannelHandlerContext ctx, ByteBuf msg) {

        Debug.v("receive data");
        // msg is one frame body with its prefix already stripped. SimpleChannelInboundHandler
        // releases msg when this method returns, so message must not be kept past this call.
        ByteBuffer buffer = msg.nioBuffer();
        Message message = Message.getRootAsMessage(buffer);

        // Kind 2 is a reply and goes to handleResponse, kind 3 goes to handleUnknown, and any
        // other kind is ignored.
        byte kind = message.getKind();
        switch (kind) {
            case 2:
                Debug.v("messageReceived ResponseCmd");
                handleResponse(ctx, message);
                break;
            case 3:
                handleUnknown(ctx, message);
                break;
        }
    }

    private void startPing() {
        pingThread = new PingThread();
        pingThread.start();
    }

    /**
     * The listener is called from processAppsInfoResponse on the channel's event loop thread, not
     * on the Android main thread.
     */
    public void setListener(AppsInfoListener listener) {
        this.listener = listener;
    }

    private void stopPing() {
        if (pingThread != null) {
            pingThread.cancel();
            pingThread = null;
        }
    }

    /**
     * Sends flag 11 with an empty RecordList as extra; handleResponse turns a flag-12 reply's
     * RecordList into an AppInfoList.
     */
    public void requestAppsInfo() {
        // FlatBuffers forbids building one table inside another, so every child table and string
        // is finished before Link starts and before sendMessage starts Message.
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        RecordList.startRecordList(builder);
        int rlOffset = RecordList.endRecordList(builder);

        AppSettings as = AppSettings.getInstance();
        int target = builder.createString(as.getName());
        Link.startLink(builder);
        Link.addTarget(builder, target);
        int dataOffset = Link.endLink(builder);

        sendMessage(builder, dataOffset, rlOffset, (byte) 11);
    }

    /**
     * Sends an Android key code inside a Counter table, with flag 5.
     */
    public void sendKeyCode(int keyCode) {
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        Counter.startCounter(builder);
        Counter.addCount(builder, keyCode);
        int off = Counter.endCounter(builder);

        AppSettings as = AppSettings.getInstance();
        int target = builder.createString(as.getName());
        Link.startLink(builder);
        Link.addTarget(builder, target);
        int dataOffset = Link.endLink(builder);

        sendMessage(builder, dataOffset, off, (byte) 5);
    }

    /**
     * Sends x in first, y in second and action in third of a Stats table, with flag 7.
     */
    public void sendTouchEvent(int x, int y, int action) {
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        Stats.startStats(builder);
        Stats.addFirst(builder, x);
        Stats.addSecond(builder, y);
        Stats.addThird(builder, action);
        int off = Stats.endStats(builder);
        AppSettings as = AppSettings.getInstance();
        int target = builder.createString(as.getName());
        Link.startLink(builder);
        Link.addTarget(builder, target);
        int dataOffset = Link.endLink(builder);

        sendMessage(builder, dataOffset, off, (byte) 7);
    }

    /**
     * Sends one string inside a Holder table with flag 3; ConnectionManager.launchApp uses it to
     * send a package name.
     */
    public void sendText(String text) {
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        int item = builder.createString(text);
        Holder.startHolder(builder);
        Holder.addItem(builder, item);
        int off = Holder.endHolder(builder);

        AppSettings as = AppSettings.getInstance();
        int target = builder.createString(as.getName());
        Link.startLink(builder);
        Link.addTarget(builder, target);
        int dataOffset = Link.endLink(builder);

        sendMessage(builder, dataOffset, off, (byte) 3);
    }

    /**
     * Sends a ping right after start and then every 5000 ms until cancel is called.
     */
    private class PingThread extends Thread {
        // Set from the start, so that a cancel that comes before run still ends the thread.
        private volatile boolean running = true;
        /**
         * The running thread, set inside run so that cancel can interrupt a sleep; null before run
         * starts and after it ends.
         */
        private volatile Thread thread;

        /**
         * The ping's Link has no target, unlike the Links built by the request methods; kind is 1
         * and flag 19.
         */
        private void sendPing() {
            Debug.v("going to send ping data.");
            FlatBufferBuilder builder = new FlatBufferBuilder(0);
            Empty.startEmpty(builder);
            int emptyOffset = Empty.endEmpty(builder);
            Link.startLink(builder);
            int linkOffset = Link.endLink(builder);


            Message.startMessage(builder);
            Message.addKind(builder, (byte) 1);
            Message.addData(builder, linkOffset);
            Message.addExtra(builder, emptyOffset);
            Message.addFlag(builder, (byte) 19);
            int msg = Message.endMessage(builder);
            builder.finish(msg);
            ByteBuffer buf = builder.dataBuffer();
            writeBuffer(buf);
        }

        /**
         * running is cleared before the interrupt, so when the interrupt cuts the sleep short the
         * loop check sees false and ends.
         */
        public void cancel() {
            running = false;
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

        @Override
        public void run() {
            super.run();
            thread = Thread.currentThread();
            // An interrupt during sleep is caught, which clears the interrupt flag, so only
            // running stops the loop; an interrupt not paired with cancel just cuts one 5000 ms
            // wait short.
            while (running && !Thread.interrupted()) {
                sendPing();
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                }
            }
            running = false;
            thread = null;
        }
    }

    private void handleUnknown(ChannelHandlerContext ctx, Message message) {
        byte type = message.getFlag();
    }

    private void handleUnknown(int type, Message message) {
        message.getFlag();
    }

    /**
     * Builds one AppInfo per record: name, label and value become appName, packageName and
     * version, and the payload bytes are decoded as an image for the icon.
     * BitmapFactory.decodeByteArray returns null for bytes it cannot decode, so icon can be null.
     * An empty RecordList yields an empty list, which is still passed to the listener.
     */
    private void processAppsInfoResponse(ChannelHandlerContext context, RecordList rl) {
        Debug.v("=====processGetAppsInfoResponse=====");
        AppInfoList appList = new AppInfoList();
        ArrayList<AppInfo> arrayList = new ArrayList<AppInfo>();
        int count = rl.recordLength();
        AppInfo appInfo;
        for (int i = 0; i < count; i++) {
            Record record = rl.record(i);
            appInfo = new AppInfo();
            appInfo.appName = record.name();
            Debug.v("=====processGetAppsInfoResponse=====appName" + appInfo.appName);
            appInfo.packageName = record.label();
            Debug.v("=====processGetAppsInfoResponse=====pkgName" + appInfo.packageName);
            appInfo.version = record.value();
            Debug.v("=====processGetAppsInfoResponse=====version" + appInfo.version);
            byte[] data = new byte[record.payloadLength()];
            for (int j = 0; j < record.payloadLength(); j++) {
                data[j] = record.payload(j);
            }
            appInfo.icon = BitmapFactory.decodeByteArray(data, 0, data.length);
            Debug.v("=====processGetAppsInfoResponse=====icon.size" + record.payloadLength());
            arrayList.add(appInfo);
        }
        appList.apps = arrayList;
        notifyAppsInfo(appList);
    }

    /**
     * Writes go through the stored context of the active channel, and ByteBufferEncoder adds the
     * length prefix on the way out. With no active channel the buffer is dropped and only an error
     * is logged.
     */
    private void writeBuffer(ByteBuffer buf) {
        if (context != null) {
            context.writeAndFlush(buf);
        } else {
            Debug.e("channelHandlerContext is null. abort the request.");
        }
    }

    private void notifyAppsInfo(AppInfoList list) {
        if (this.listener != null) {
            listener.onAppsInfo(list);
        }
    }

    private void sendMessage(FlatBufferBuilder builder, int dataOffset, int off, byte type) {

        Message.startMessage(builder);
        Message.addData(builder, dataOffset);
        Message.addKind(builder, (byte) 1);
        Message.addFlag(builder, type);
        Message.addExtra(builder, off);

        int msg = Message.endMessage(builder);
        builder.finish(msg);
        // dataBuffer spans just the finished bytes from its position to its limit, which is the
        // span the encoder frames.
        ByteBuffer buf = builder.dataBuffer();
        writeBuffer(buf);

    }
}
