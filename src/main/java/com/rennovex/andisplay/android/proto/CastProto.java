/*
 * Reads the QR share message straight from protobuf bytes. CastMessage.parseFrom walks the
 * top-level tags, decodes field 3 as a nested CastInfo, and skips every other field.
 * CastInfo.parseFrom reads its four string fields the same way. Fields that are absent keep their
 * defaults: an empty string, or CASTDATA_NOT_SET with an empty CastInfo.
 */
package com.rennovex.andisplay.android.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * The share-link message of a receiver's QR code, read from the protobuf wire format.
 * CastMessage holds one of several kinds of data; field 3 is the receiver's CastInfo.
 * CastInfo: 1 ssid, 2 password, 3 device_password, 4 ip_address.
 */
public final class CastProto {

    private CastProto() {
    }

    public static final class CastMessage {

        public enum CastDataCase {
            CAST_INFO(3),
            CASTDATA_NOT_SET(0);

            private final int number;

            CastDataCase(int number) {
                this.number = number;
            }

            public int getNumber() {
                return number;
            }
        }

        private CastDataCase dataCase = CastDataCase.CASTDATA_NOT_SET;
        /**
         * The default is an empty object, so getCastInfo gives a CastInfo even when field 3 was
         * never read.
         */
        private CastInfo castInfo = new CastInfo();

        public static CastMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            CastMessage message = new CastMessage();
            try {
                CodedInputStream input = CodedInputStream.newInstance(data);
                // readTag returns 0 at the end of the input, which ends the loop.
                for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                    // A tag is the field number shifted left by 3, joined with the wire type.
                    // Field 3 with wire type 2 (length-delimited) is 26; field 3 with any other
                    // wire type is skipped.
                    if (tag == ((3 << 3) | 2)) {
                        // If field 3 appears twice, the later CastInfo replaces the earlier one.
                        message.castInfo = CastInfo.parseFrom(input.readByteArray());
                        message.dataCase = CastDataCase.CAST_INFO;
                    } else if (!input.skipField(tag)) {
                        // skipField returns false on an end-group tag. Reading stops there, and
                        // what was read so far is returned.
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                // InvalidProtocolBufferException is an IOException, so it is rethrown here before
                // the next catch would wrap it a second time.
                throw e;
            } catch (IOException e) {
                // Other read errors, including those from CastInfo.parseFrom, reach callers as
                // InvalidProtocolBufferException.
                throw new InvalidProtocolBufferException(e);
            }
            return message;
        }

        public CastDataCase getDataCase() {
            return dataCase;
        }

        public CastInfo getCastInfo() {
            return castInfo;
        }
    }

    public static final class CastInfo {

        private String ssid = "";
        private String password = "";
        private String devicePassword = "";
        private String ipAddress = "";

        static CastInfo parseFrom(byte[] data) throws IOException {
            CastInfo info = new CastInfo();
            CodedInputStream input = CodedInputStream.newInstance(data);
            for (int tag = input.readTag(); tag != 0; tag = input.readTag()) {
                // Shifting drops the three wire-type bits: tag 10 is field 1 and tag 34 is field
                // 4.
                switch (tag >>> 3) {
                    case 1:
                        info.ssid = input.readString();
                        break;
                    case 2:
                        info.password = input.readString();
                        break;
                    case 3:
                        info.devicePassword = input.readString();
                        break;
                    case 4:
                        info.ipAddress = input.readString();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return info;
                        }
                }
            }
            return info;
        }

        public String getSsid() {
            return ssid;
        }

        public String getPassword() {
            return password;
        }

        public String getDevicePassword() {
            return devicePassword;
        }

        public String getIpAddress() {
            return ipAddress;
        }
    }
}
