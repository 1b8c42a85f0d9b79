package receiver;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Part of the stand-in display receiver (see StandInReceiver): reads a field of any FlatBuffers
 * table by slot (the project's table classes have readers only for what the phone reads; pass an
 * Fb to their union getters), and frames messages with a 4-byte length.
 */
final class Fb extends Table {

    private int at(int slot) {
        return __offset(4 + 2 * slot);
    }

    byte b(int slot) {
        int o = at(slot);
        return o != 0 ? bb.get(bb_pos + o) : 0;
    }

    int i(int slot) {
        int o = at(slot);
        return o != 0 ? bb.getInt(bb_pos + o) : 0;
    }

    String s(int slot) {
        int o = at(slot);
        return o != 0 ? __string(bb_pos + o) : null;
    }

    /** Reads one frame: 4-byte length (big- or little-endian) then that many bytes; null at EOF. */
    static ByteBuffer read(InputStream in, ByteOrder order) throws IOException {
        byte[] len = new byte[4];
        DataInputStream din = new DataInputStream(in);
        try {
            din.readFully(len);
        } catch (EOFException e) {
            return null;
        }
        int n = ByteBuffer.wrap(len).order(order).getInt();
        if (n < 0 || n > 1 << 20) throw new IOException("bad frame length " + n);
        byte[] data = new byte[n];
        din.readFully(data);
        return ByteBuffer.wrap(data);
    }

    /** Finishes root and writes it as one frame. */
    static void write(OutputStream out, FlatBufferBuilder b, int root, ByteOrder order) throws IOException {
        b.finish(root);
        byte[] data = b.sizedByteArray();
        out.write(ByteBuffer.allocate(4).order(order).putInt(data.length).array());
        out.write(data);
        out.flush();
    }
}
