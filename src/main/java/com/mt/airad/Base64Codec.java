package com.mt.airad;

import android.util.Base64;

/**
 * The Base64 step of CryptoUtil's protocol, handed on to android.util.Base64.
 */
class Base64Codec {
    protected static byte[] encode(byte[] input) {
        // NO_WRAP keeps the encoded output on one line, with no line breaks.
        return Base64.encode(input, Base64.NO_WRAP);
    }

    protected static byte[] decode(String input) {
        return Base64.decode(input, Base64.DEFAULT);
    }
}
