/*
 * Converts between text and Base64 without line breaks. encodeText encodes the UTF-8 bytes and
 * decode turns them back into UTF-8 text, so decode(encodeText(s)) equals s.
 */
package com.q1.sdk.internal;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The reversible password encoding that requests and saved accounts use: Base64 of the bytes.
 */
public final class CodecUtils {

    public static String encode(byte[] data) {
        // NO_WRAP leaves out line breaks, so the result stays on one line in a request field or a
        // table cell.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String encodeText(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
