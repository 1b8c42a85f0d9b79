package receiver;

import com.rennovex.andisplay.android.network2.XorCipher;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Part of the stand-in display receiver (see StandInReceiver): one mirror-control connection on
 * TCP 11102. Packets are 16 bytes XORed with the key of network2/XorCipher. Each request (type 1)
 * gets a response (type 2) computed from the request, the access PIN and the mirroring state.
 */
final class Mirror {

    private final StandInReceiver receiver;
    private final Socket socket;
    private boolean authenticated;
    private String note;

    Mirror(StandInReceiver receiver, Socket socket) {
        this.receiver = receiver;
        this.socket = socket;
        authenticated = receiver.accessPin == null;
    }

    void serve() throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        byte[] p = new byte[16];
        try {
            while (true) {
                try {
                    in.readFully(p);
                } catch (EOFException e) {
                    return;
                }
                XorCipher.xorCrypt(p, 0, 16);
                if (p[2] == 2) {
                    receiver.print("mirror: response ip=" + (p[0] & 0xFF) + " id=" + p[1] + " code=" + p[3]
                            + " rCode=" + p[6] + " values=" + Arrays.toString(Arrays.copyOfRange(p, 8, 16)));
                    continue;
                }
                byte[] value = Arrays.copyOfRange(p, 4, 16);
                String line = "mirror: " + (p[2] == 1 ? "request " : "command type=" + p[2] + " ") + name(p[3])
                        + " code=" + p[3] + " ip=" + (p[0] & 0xFF) + " id=" + p[1] + fields(p[3], value);
                if (p[2] != 1) {
                    receiver.print(line);
                    continue;
                }
                note = "";
                byte[] b = answer(p, value);
                receiver.print(line + " -> answer code=" + b[3] + " values=" + Arrays.toString(Arrays.copyOfRange(b, 8, 16)) + note);
                XorCipher.xorCrypt(b, 0, 16);
                out.write(b);
                out.flush();
            }
        } finally {
            receiver.stopMirroring(this, "connection closed");
        }
    }

    /** The 16-byte response to request p; note tells what it changed. */
    private byte[] answer(byte[] p, byte[] value) {
        byte code = 1;
        byte[] values = new byte[8];
        switch (p[3]) {
            case 1:
                if (authenticated && receiver.startMirroring(this, p[0])) {
                    note = " (mirroring)";
                } else {
                    code = 0;
                    note = authenticated ? " (refused: another sender mirrors)" : " (refused: not authenticated)";
                }
                break;
            case 2:
            case -121:
                receiver.stopMirroring(null, "stop requested");
                note = " (idle)";
                break;
            case 9:
                values[2] = (byte) (receiver.isMirroring() ? 1 : 0);
                values[3] = receiver.mirroringSender();
                break;
            case 25:
                values[0] = (byte) (receiver.accessPin != null ? 1 : 0);
                break;
            case 26:
            case 35:
                authenticated = receiver.accessPin == null || receiver.accessPin.equals(text(value));
                code = (byte) (authenticated ? 1 : 0);
                note = authenticated ? " (access PIN accepted)" : " (wrong access PIN)";
                break;
            case 100:
                values[0] = (byte) (receiver.isMirroring() ? 1 : 0);
                break;
            default:
                break;
        }
        byte[] b = {receiver.octet(), 0, 2, code, p[0], p[1], p[3], 0, 0, 0, 0, 0, 0, 0, 0, 0};
        System.arraycopy(values, 0, b, 8, 8);
        return b;
    }

    /** value[0] = length, then the UTF-8 text. */
    private static String text(byte[] value) {
        return new String(value, 1, Math.min(value[0] & 0xFF, 11), StandardCharsets.UTF_8);
    }

    private static String name(byte code) {
        switch (code) {
            case 0: return "ping";
            case 1: return "start-mirror";
            case 2: return "stop-sender";
            case 9: return "device-status";
            case 12: return "set-touch";
            case 13: return "display-size";
            case 14: return "app-version";
            case 15: return "name-first";
            case 16: return "name-tail";
            case 17: return "int-value";
            case 20: return "param-pair";
            case 21: return "param-triple";
            case 22: return "host-name";
            case 25: return "auth-type";
            case 26: return "authentication";
            case 30: return "bluetooth-address";
            case 35: return "authenticate";
            case 39: return "receiver-info";
            case 40: return "force";
            case 41: return "release";
            case 100: return "status";
            case -126: return "code-0x82";
            case -125: return "code-0x83";
            case -124: return "resume-mirror";
            case -123: return "pause-mirror";
            case -121: return "stop-mirror-service";
            case -118: return "int-code";
            case -106: return "code-0x96";
            default: return "unknown";
        }
    }

    private static String fields(byte code, byte[] v) {
        ByteBuffer le = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
        switch (code) {
            case 13: return " width=" + (le.getShort(0) & 0xFFFF) + " height=" + (le.getShort(2) & 0xFFFF);
            case 15:
            case 16: return " text=\"" + new String(v, StandardCharsets.UTF_8).replace("\0", "") + "\"";
            case 17:
            case -118: return " int=" + le.getInt(0);
            case 22:
            case 26:
            case 35: return " text=\"" + text(v) + "\"";
            case 30: return " address=\"" + new String(v, StandardCharsets.US_ASCII).replace("\0", "") + "\"";
            default: return " value=" + Arrays.toString(v);
        }
    }
}
