/*
 * XORs buffer[start..start+length) in place with a repeating key that restarts at each call, so
 * repeating the same call restores the bytes.
 */
package com.rennovex.andisplay.android.network2;

public class XorCipher {

    private final static byte[] key="XOR_KEY_PLACEHOLDER".getBytes();


    public static void xorCrypt(byte[] buffer, int start,int length) {
        int keyIndex=0;
        for (int i= start;i<start+length;i++){
            buffer[i]= (byte) (buffer[i]^key[keyIndex]);
            keyIndex++;
            if (keyIndex>=key.length){
                keyIndex=0;
            }
        }
    }

}
