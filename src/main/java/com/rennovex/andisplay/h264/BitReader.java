/*
 * Reads bits most-significant first from a ByteBuffer through a 32-bit cache that holds the
 * current big-endian word, shifted left past the bits already taken. bitsUsed counts the consumed
 * bits of that word. readWord refills the cache and lowers bitsUsed by the number of real bits it
 * loaded, so readBit and readBits can share one refill rule.
 */
package com.rennovex.andisplay.h264;

import java.nio.ByteBuffer;

public class BitReader {
    public int readBit() {
        // Takes the top bit, then refills once all 32 bits of the word are consumed; readWord
        // brings bitsUsed back down from 32.
        int val = cache >>> 31;
        cache = cache << 1;
        if (++bitsUsed == 32) {
            cache = readWord();
        }
        return val;
    }

    private int readTailBits() {
        // Only real bits are credited: with 2 bytes left, bitsUsed drops by 16, the bytes land in
        // the top 16 bits and the zero bits below count as used, so the next refill comes after
        // exactly 16 bits.
        bitsUsed -= buffer.remaining() << 3;
        int result = 0;
        if (buffer.hasRemaining()) {
            result |= buffer.get() & 0xFF;
        }
        result <<= 8;
        if (buffer.hasRemaining()) {
            result |= buffer.get() & 0xFF;
        }
        result <<= 8;
        if (buffer.hasRemaining()) {
            result |= buffer.get() & 0xFF;
        }
        result <<= 8;
        if (buffer.hasRemaining()) {
            result = result | buffer.get() & 0xFF;
        }
        return result;
    }

    public final int readWord() {
        if (buffer.remaining() < 4) {
            return readTailBits();
        }
        bitsUsed -= 32;
        return ((buffer.get() & 0xFF) << 24) | ((buffer.get() & 0xFF) << 16) | ((buffer.get() & 0xFF) << 8)
                | ((buffer.get() & 0xFF));
    }

    public int readBits(int n) {
        if (n > 32)
            throw new IllegalArgumentException("Can not read more then 32 bit");
        int res = 0;
        // Too few bits left in this word: take the rem remaining bits, shift them up to make room
        // for the rest, and reload. Example: bitsUsed 28 and n 8 give 4 old bits shifted left 4,
        // then 4 bits from the new word.
        if (bitsUsed + n > 31) {
            int rem = 32 - bitsUsed;
            n -= rem;
            res = (res | (cache >>> bitsUsed)) << n;
            bitsUsed = 32;
            cache = readWord();
        }

        // Guards the shift below, since Java masks shift counts to 5 bits and val >>> 32 would
        // return val, not 0.
        if (n == 0)
            return res;

        int val = cache;
        cache <<= n;
        bitsUsed += n;

        return res | (val >>> (32 - n));
    }

    public BitReader(ByteBuffer buffer) {
        super();
        this.buffer = buffer;
        this.cache = readWord();
        // Reset because a full readWord left bitsUsed at -32.
        this.bitsUsed = 0;
    }

    protected int bitsUsed;
    protected int cache;
    private ByteBuffer buffer;
}
