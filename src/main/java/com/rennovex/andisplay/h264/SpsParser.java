/*
 * Extracts the cropped picture width and height from an H.264 sequence parameter set.
 * parseSpsResolution finds a four-byte start code, checks that the NAL type is 7, then walks the
 * SPS fields in bitstream order with a BitReader. It reads most fields only to move past them,
 * since each later field's position depends on every earlier one. The Exp-Golomb helpers decode
 * the variable-length fields, and the result goes into the first two slots of the caller's array.
 */
package com.rennovex.andisplay.h264;

import java.nio.ByteBuffer;

import ru.noties.debug.Debug;

public class SpsParser {
    /**
     * Counts leading zeros up to the terminating 1, reads that many bits, then adds 2^n - 1.
     * Example: bits 00101 give n 2, read 01 = 1, result 1 + 3 = 4. A leading 1 gives 0.
     */
    public static int readExpGolomb(BitReader reader) {
        int n = 0;
        while (reader.readBit() == 0 && n < 31)
            n++;
        if (n <= 0)
            return 0;
        int res = 0;
        res = res + reader.readBits(n);
        res += (1 << n) - 1;
        return res;
    }

    public static int mapSignedGolomb(int codeNum) {
        // Odd codes map to positive values and even codes to negative ones: 3 gives +2, 4 gives
        // -2, 0 gives 0.
        int sign = ((codeNum & 0x1) << 1) - 1;
        int value = (codeNum >> 1) + (codeNum & 0x1);
        return sign * value;
    }

    public static int readSignedGolomb(BitReader reader, String tag) {
        int v = readExpGolomb(reader);
        return mapSignedGolomb(v);
    }

    public static boolean readFlag(BitReader reader, String tag) {
        int val = reader.readBit();
        return val != 0;
    }

    public static int readNalType(ByteBuffer buffer) {
        // Consumes the NAL header byte and keeps its low five bits, which hold the unit type.
        return buffer.get() & 0x1f;
    }

    public static int readBitsNamed(BitReader reader, int nBits, String tag) {
        return reader.readBits(nBits);
    }

    public static int readExpGolombNamed(BitReader reader, String tag) {
        return readExpGolomb(reader);
    }

    /**
     * Reads the list's signed deltas to move past it. The list ends early once the next scale
     * becomes 0, as no further deltas are coded then.
     */
    public static void skipScalingList(BitReader reader, int sizeOfMatrix) {
        int lastScale = 8;
        for (int j = 0; j < sizeOfMatrix; j++) {
            // Adding 256 keeps the remainder non-negative. Example: lastScale 8 and delta -8 give
            // 0 and end the list, while delta -10 gives 254.
            int nextScale = (lastScale + readSignedGolomb(reader, "deltaScale") + 256) % 256;
            if (nextScale == 0) {
                break;
            }
            lastScale = nextScale;
        }
    }

    public static boolean findStartCode(ByteBuffer buffer) {
        // The window starts as all ones so the first bytes cannot fake a match. Only 00 00 00 01
        // matches, and on a match the buffer is left on the next byte, the NAL header.
        int nalPrefix = 0xFFFFFFFF;
        while (buffer.hasRemaining()) {
            nalPrefix = (nalPrefix << 8) | (buffer.get() & 0xFF);
            if (nalPrefix == 0x00000001) {
                return true;
            }
        }
        return false;
    }

    public static void parseSpsResolution(byte[] spsData, int[] resolutions) {
        // On any early return, resolutions keeps whatever it held before.
        ByteBuffer buffer = ByteBuffer.wrap(spsData);
        if (!findStartCode(buffer)) {
            return;
        }
        int nalType = readNalType(buffer);
        if (7 != nalType) {
            return;
        }

        // The reader starts at the byte after the NAL header.
        BitReader reader = new BitReader(buffer);

        int profileIdc = readBitsNamed(reader, 8, "SPS: profile_idc");
        Debug.v("profile_idc = %d", profileIdc);
        readFlag(reader, "SPS: constraint_set_0_flag");
        readFlag(reader, "SPS: constraint_set_1_flag");
        readFlag(reader, "SPS: constraint_set_2_flag");
        readFlag(reader, "SPS: constraint_set_3_flag");
        readBitsNamed(reader, 4, "SPS: reserved_zero_4bits");
        readBitsNamed(reader, 8, "SPS: level_idc");
        readExpGolombNamed(reader, "SPS: seq_parameter_set_id");

        // Only these profiles carry the chroma-format and scaling-matrix fields, so other profiles
        // go straight to log2_max_frame_num.
        if (profileIdc == 100 || profileIdc == 110 || profileIdc == 122 || profileIdc == 144) {

            int chrome_format_idc = readExpGolombNamed(reader, "SPS: chroma_format_idc");
            if (chrome_format_idc == 3) {
                readFlag(reader, "SPS: residual_color_transform_flag");
            }
            readExpGolombNamed(reader, "SPS: bit_depth_luma_minus8");
            readExpGolombNamed(reader, "SPS: bit_depth_chroma_minus8");
            readFlag(reader, "SPS: qpprime_y_zero_transform_bypass_flag");

            boolean seq_scaling_matrix_present_flags = readFlag(reader, "SPS: seq_scaling_matrix_present_lag");

            if (seq_scaling_matrix_present_flags) {
                // Lists 0 to 5 are 4x4 (16 entries) and lists 6 and 7 are 8x8 (64 entries).
                for (int i = 0; i < 8; i++) {
                    if (readFlag(reader, "SPS: seqScalingListPresentFlag")) {
                        if (i < 6) {
                            skipScalingList(reader, 16);
                        } else {
                            skipScalingList(reader, 64);
                        }
                    }
                }
            }
        }
        readExpGolombNamed(reader, "SPS: log2_max_frame_num_minus4");
        int pic_order_cnt_type = readExpGolombNamed(reader, "SPS: pic_order_cnt_type");

        if (pic_order_cnt_type == 0) {
            readExpGolombNamed(reader, "SPS: log2_max_pic_order_cnt_lsb_minus4");
        } else if (pic_order_cnt_type == 1) {
            readFlag(reader, "SPS: delta_pic_order_always_zero_flag");
            readSignedGolomb(reader, "SPS: offset_for_non_ref_pic");
            readSignedGolomb(reader, "SPS: offset_for_top_to_bottom_field");
            int numRefFramesInOrderCntCycle = readExpGolombNamed(reader, "SPS: num_ref_frames_in_pic_order_cnt_cycle");
            // A count outside 0 to 255 ends parsing with resolutions left as they were.
            if (numRefFramesInOrderCntCycle < 0 || numRefFramesInOrderCntCycle > 255) {
                return;
            }
            // The offsets are read only to advance the reader past them.
            int[] offsetForRefFrame = new int[numRefFramesInOrderCntCycle];
            for (int i = 0; i < numRefFramesInOrderCntCycle; i++) {
                offsetForRefFrame[i] = readSignedGolomb(reader, "SPS: offsetForRefFrame [" + i + "]");
            }
        }
        readExpGolombNamed(reader, "SPS: num_ref_frames");
        readFlag(reader, "SPS: gaps_in_frame_num_value_allowed_flag");

        int picWidthInMbsMinus1 = readExpGolombNamed(reader, "SPS: pic_width_in_mbs_minus1");
        int picHeightInMapUnitsMinus1 = readExpGolombNamed(reader, "SPS: pic_height_in_map_units_minus1");

        boolean frameMbsOnlyFlag = readFlag(reader, "SPS: frame_mbs_only_flag");

        if (!frameMbsOnlyFlag) {
            readFlag(reader, "SPS: mb_adaptive_frame_field_flag");
        }

        readFlag(reader, "SPS: direct_8x8_inference_flag");

        int frameCroppingLeftOffset = 0;
        int frameCroppingRightOffset = 0;
        int frameCroppingTopOffset = 0;
        int frameCroppingBottomOffset = 0;

        if (readFlag(reader, "SPS: frame_cropping_flag")) {
            frameCroppingLeftOffset = readExpGolombNamed(reader, "SPS: frame_crop_left_offset");
            frameCroppingRightOffset = readExpGolombNamed(reader, "SPS: frame_crop_right_offset");
            frameCroppingTopOffset = readExpGolombNamed(reader, "SPS: frame_crop_top_offset");
            frameCroppingBottomOffset = readExpGolombNamed(reader, "SPS: frame_crop_bottom_offset");
        }

        // Each macroblock is 16 pixels and each crop unit removes 2. Example: width_minus1 119
        // gives 1920; height_minus1 67 with bottom crop 4 gives 1088 - 8 = 1080.
        int width = ((picWidthInMbsMinus1 + 1) * 16);
        width -= (frameCroppingLeftOffset * 2 + frameCroppingRightOffset * 2);

        int height;
        if (frameMbsOnlyFlag) {
            height = ((picHeightInMapUnitsMinus1 + 1) * 16) - frameCroppingTopOffset * 2 - frameCroppingBottomOffset * 2;
        } else {
            // Without frame_mbs_only, map units are field pairs, so the height doubles and each
            // crop unit counts 4 rows. Example: 33 gives 34 * 16 * 2 = 1088, and bottom crop 2
            // gives 1080.
            height = ((picHeightInMapUnitsMinus1 + 1) * 16) * 2 - frameCroppingTopOffset * 4 - frameCroppingBottomOffset
                    * 4;
        }

        resolutions[0] = width;
        resolutions[1] = height;
    }
}
