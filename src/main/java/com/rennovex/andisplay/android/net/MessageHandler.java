/*
 * Inbound end of the channel pipeline. It decodes each framed FlatBuffers ResponseCmd, keeps only
 * frames with cmd 2, and dispatches on the MessageType in the body and then on the tag. Results
 * leave through EventBus as CastEvent posts. For outbound requests it builds a ResponseCmd with
 * cmd 1 and writes it through the context saved in channelActive. That context is cleared in
 * channelInactive, so writes made between connections are dropped. One instance is reused by every
 * channel the client opens, which is why it is marked sharable and keeps its context and timing
 * fields across reconnects.
 */
package com.rennovex.andisplay.android.net;

import com.rennovex.andisplay.android.events.CastEvent;
import com.rennovex.andisplay.android.net.message.DeviceList;
import com.rennovex.andisplay.android.net.message.MessageType;
import com.rennovex.andisplay.android.net.message.ResponseCmd;
import com.rennovex.andisplay.android.net.message.StringPayload;
import com.rennovex.andisplay.android.net.message.TextPayload;
import com.google.flatbuffers.FlatBufferBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import ru.noties.debug.Debug;

/**
 * Required because PipelineInitializer adds this same instance to the pipeline of each new
 * channel; Netty rejects adding an unsharable handler twice.
 */
@ChannelHandler.Sharable
public class MessageHandler extends SimpleChannelInboundHandler<ByteBuf> {

    /**
     * Written on the event loop and read by sendRequest callers on any thread; a null value means
     * no active channel.
     */
    private ChannelHandlerContext context;
    /**
     * Zero means not yet recorded; it is never reset, so only the first tag-2 message seen by this
     * handler instance sets it.
     */
    private long firstMessageTime = 0;

    @Override
    protected void messageReceived(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf) {
        Debug.v("receive data");
        // The frame decoder has already stripped the 4-byte length prefix, so the buffer starts at
        // the FlatBuffers root offset; the buffer is released after this method returns, so
        // nothing read from it may be kept past the call.
        ResponseCmd response = ResponseCmd.fromBuffer(byteBuf.nioBuffer());
        // Inbound frames must carry cmd 2; frames without the field read as 0 and are dropped
        // along with any other value.
        if (response.getCmd() != 2) {
            return;
        }

        Debug.v("messageReceived ResponseCmd");
        handleResponse(channelHandlerContext, response);
    }

    private void handleResponse(ChannelHandlerContext channelHandlerContext, ResponseCmd resp) {
        MessageType type = new MessageType();
        // Reads the body union as a MessageType table; a missing body leaves the type at its
        // default, so getType returns 0 and the frame goes to postStatusEvent.
        resp.getBody(type);

        byte t = type.getType();
        // Type 1 is routed by tag: tag 6 carries a DeviceList in extra, tag 2 only stamps
        // firstMessageTime, and other tags are ignored.
        if (t == 1) {
            switch (resp.getTag()) {
                case 6:
                    DeviceList deviceList = new DeviceList();
                    resp.getExtra(deviceList);

                    postDeviceList(channelHandlerContext, deviceList);
                    break;
                case 2:
                    recordFirstMessageTime(channelHandlerContext, resp);
                    break;
                default:
                    break;
            }
        } else {
            // The byte is widened to int; only type 3 produces an event (type 104), and every
            // other value is silently dropped.
            postStatusEvent(t, resp);
        }

    }


    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        context = ctx;
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Debug.v("===channelInactive===" + ((InetSocketAddress) ctx.channel().remoteAddress()).getHostName());
        context = null;
    }

    private void postDeviceList(ChannelHandlerContext channelHandlerContext, DeviceList deviceList) {
        CastEvent event = new CastEvent();
        event.type = 101;

        long start = System.currentTimeMillis();
        List<String> validAddresses = new ArrayList<String>();
        for (int i = 0; i < deviceList.getAddressCount(); i++) {
            String address = deviceList.getAddress(i);
            if (address.equals("192.168.43.1") || address.equals("192.168.48.1") ||
                    address.equals("192.168.50.1") || address.equals("192.168.49.1")) {
                // 跳过这些地址
            } else {
                validAddresses.add(address);
            }
        }

        if (validAddresses.size() > 0) {
            event.arg1 = validAddresses.get(0);
        }
        Debug.v("cost time:" + (System.currentTimeMillis() - start));
        // Host name and device id are posted even when no usable address was found, and may be
        // null if the fields are absent.
        event.arg2 = deviceList.getHostName();
        event.arg3 = deviceList.getDeviceId();
        EventBus.getDefault().post(event);
    }

    private void recordFirstMessageTime(ChannelHandlerContext channelHandlerContext, ResponseCmd resp) {
        if (firstMessageTime == 0) {
            firstMessageTime = System.currentTimeMillis();
        }
    }


    private void postStatusEvent(int eventType, ResponseCmd resp) {
        if (eventType == 3) {
            CastEvent event = new CastEvent();
            event.type = 104;
            EventBus.getDefault().post(event);
        }
    }

    public void sendRequest(String tag) {
        // Initial capacity 0 is allowed; the builder grows its buffer as data is added.
        FlatBufferBuilder builder = new FlatBufferBuilder(0);
        // Strings must be created before startTable, because FlatBuffers forbids building other
        // objects while a table is open.
        int targetTag = builder.createString(tag);
        StringPayload.startTable(builder);
        StringPayload.addValue(builder, targetTag);
        int stringPayloadTable = StringPayload.endTable(builder);

        // The body is always a TextPayload holding an empty string; the caller's tag travels in
        // the extra StringPayload.
        int emptyTable = builder.createString("");
        TextPayload.startTable(builder);
        TextPayload.addValue(builder, emptyTable);
        int textPayloadTable = TextPayload.endTable(builder);

        // The frame-level tag is fixed at 5 for every request from this method.
        sendFrame(builder, textPayloadTable, stringPayloadTable, (byte) 5);
    }

    private void sendFrame(FlatBufferBuilder builder, int bodyOffset, int extraOffset, byte tag) {

        ResponseCmd.startTable(builder);
        ResponseCmd.addBody(builder, bodyOffset);
        // Outbound frames use cmd 1, while messageReceived accepts only cmd 2.
        ResponseCmd.addCmd(builder, (byte) 1);
        ResponseCmd.addTag(builder, tag);
        ResponseCmd.addExtra(builder, extraOffset);
        int cmd = ResponseCmd.endTable(builder);
        builder.finish(cmd);
        // dataBuffer starts at the finished root, so the write contains the serialized table only;
        // the pipeline's outbound handlers turn it into bytes.
        writeBuffer(builder.dataBuffer());
    }

    private void writeBuffer(ByteBuffer buffer) {
        // Copied into a local so a concurrent channelInactive cannot null it between the check and
        // the write.
        ChannelHandlerContext ctx = context;
        if (ctx != null) {
            ctx.writeAndFlush(buffer);
        } else {
            Debug.e("channelHandlerContext is null. abort the request.");
        }
    }
}
