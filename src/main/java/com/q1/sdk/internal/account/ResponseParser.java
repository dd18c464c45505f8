/*
 * Static readers for single fields of an account API response JSON. Each one uses JSONObject's opt
 * methods, so a missing field yields a default value instead of an exception.
 */
package com.q1.sdk.internal.account;

import org.json.JSONObject;

public class ResponseParser {
    public static int parseCanBind(JSONObject data) {
        return data.optInt("canbind");
    }

    static int parsePid(JSONObject data) {
        return data.optInt("pid");
    }

    static int parseUser(JSONObject data) {
        return data.optInt("user");
    }

    static String parseSession(JSONObject data) {
        return data.optString("session");
    }

    static int parseCode(JSONObject data) {
        // Absent or non-numeric "code" becomes -9, which callers treat as a failure code.
        return data.optInt("code", -9);
    }

    static String parseMessage(JSONObject data) {
        return data.optString("message", "");
    }

    static String parseOpenInfo(JSONObject data) {
        return data.optString("openinfo", "");
    }

    static boolean parseIsTry(JSONObject data) {
        // Only the value 1 counts as true; a missing field, 0 or any other number gives false.
        return data.optInt("istry", 0) == 1;
    }

    static int parseNonKid(JSONObject data) {
        // The value is read as a string and then parsed. A missing field gives "" and makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(data.optString("non_kid"));
    }

    static boolean parseIsBindPhone(JSONObject data) {
        return data.optInt("isbindphone") == 1;
    }

    static boolean parseIsBindEmail(JSONObject data) {
        return data.optInt("isbindemail") == 1;
    }
}
