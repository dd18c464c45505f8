/*
 * Sends requests over HTTP or HTTPS. postWithRetry posts a parameter map as a JSON body and
 * reports whether the server's code counts as success. requestJson sends the map as a GET query
 * and returns the parsed reply. Both first add sdk_version to the caller's map when it is missing,
 * and resolve the URL from a command number through ApiUrls. Network, I/O and JSON failures are
 * logged and become false or an empty JSONObject rather than exceptions.
 */
package com.q1.sdk.internal.account;

import com.q1.sdk.internal.SdkLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 请求类
 */
public final class HttpExecutor {

    /**
     * 尝试三次，直到成功
     */
    public static boolean postWithRetry(int command, HashMap<String, Object> params) {
        ensureSdkVersion(params);
        // At most three posts with no pause. After a failure, tryTimes drops 3→2 and then 2→1,
        // with one attempt each time. The loop stops at 1, so one failure is followed by at most
        // two retries.
        int tryTimes = 3;
        boolean success = doPost(resolveUrl(command), params);
        while (!success && tryTimes > 1) {
            tryTimes--;
            success = doPost(resolveUrl(command), params);
        }
        return success;
    }

    /**
     * Returns an empty JSONObject, never null, when the request or parsing fails or the status is
     * not 2xx.
     */
    public static JSONObject requestJson(int command, HashMap<String, Object> params) {
        ensureSdkVersion(params);
        SdkLog.info("get------->cmd:" + command);
        return doGet(resolveUrl(command), params);
    }

    private static void ensureSdkVersion(HashMap<String, Object> params) {
        // Only fills the key when it is absent, so a caller-supplied sdk_version is kept; the
        // caller's map is changed in place.
        if (!params.containsKey("sdk_version")) {
            params.put("sdk_version", "1.2.6");
        }
    }

    private static String resolveUrl(int command) {
        return ApiUrls.buildRequestUrl(command);
    }

    private static boolean doPost(String url, HashMap<String, Object> params) {
        StringBuilder resultBuilder = new StringBuilder();
        OutputStreamWriter out = null;
        BufferedReader in = null;
        try {
            HttpURLConnection conn = openConnection(url, false);
            out = new OutputStreamWriter(conn.getOutputStream());
            // The whole map, sdk_version included, becomes the request body through JSONObject's
            // map constructor.
            JSONObject json = new JSONObject(params);
            out.write(json.toString());
            out.flush();
            int responseCode = conn.getResponseCode();
            // Only 2xx replies are read; any other status skips to the log below and returns
            // false, which lets postWithRetry try again.
            if (responseCode / 100 == 2) {
                // The body is decompressed only when the server labels it gzip; POST requests ask
                // for gzip.
                if (isGzipEncoded(conn)) {
                    in = new BufferedReader(new InputStreamReader(new GZIPInputStream(conn.getInputStream())));
                } else {
                    in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }

                String line;
                while ((line = in.readLine()) != null) {
                    resultBuilder.append(line);
                }
                conn.disconnect();
                SdkLog.info("HttpExecutor doPost # url: " + url + ", params: " + params + ", RESP: " + resultBuilder);
                json = new JSONObject(resultBuilder.toString());
                // A missing code reads as 0 through optInt, and ResponseCodeResolver decides
                // whether that value counts as success.
                int code = json.optInt("code");
                return ResponseCodeResolver.getInstance().isSuccess(code);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached on non-2xx statuses and after caught exceptions, so the logged response may be
        // partial or empty.
        SdkLog.info("HttpExecutor doPost # url: " + url + ", params: " + params + ", RESP: " + resultBuilder);
        return false;
    }

    private static JSONObject doGet(String url, HashMap<String, Object> params) {
        StringBuilder resultBuilder = new StringBuilder();
        BufferedReader in = null;
        try {
            // GET requests carry their parameters only in the query string built by buildGetUrl.
            HttpURLConnection connection = openConnection(buildGetUrl(url, params), true);
            int resp = connection.getResponseCode();
            SdkLog.info("doGet # HttpURLConnection.getResponseCode(): " + resp);
            if (resp / 100 == 2) {
                InputStream stream = connection.getInputStream();
                if (isGzipEncoded(connection)) {
                    in = new BufferedReader(new InputStreamReader(new GZIPInputStream(stream)));
                } else {
                    in = new BufferedReader(new InputStreamReader(stream));
                }
                String line;
                while ((line = in.readLine()) != null) {
                    resultBuilder.append(line);
                }
                connection.disconnect();
                SdkLog.info("doGet # url: " + url + ", params: " + params + ", RESP: " + resultBuilder);
                return new JSONObject(resultBuilder.toString());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        SdkLog.info("doGet end # " + "url: " + url + ", params: " + params + ", RESP: " + resultBuilder);
        return new JSONObject();
    }

    private static boolean isGzipEncoded(HttpURLConnection connection) {
        return "gzip".equalsIgnoreCase(connection.getContentEncoding());
    }

    private static String buildGetUrl(String url, HashMap<String, Object> params) {
        if (!url.endsWith("?")) {
            url += "?";
        }
        StringBuilder builder = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String k = entry.getKey();
                Object v = entry.getValue();
                if (v != null) {
                    builder.append(k).append("=").append(v).append("&");
                }
            }
        }
        // 去掉末尾多余的 "&" 或 "?"
        builder.deleteCharAt(builder.length() - 1);
        SdkLog.info("HttpExecutor realGetUrl # " + builder.toString());
        return builder.toString();
    }

    private static HttpURLConnection openConnection(String url, boolean isGet) throws MalformedURLException, IOException {
        HttpURLConnection conn;
        // Any URL not starting with "https" is opened as plain HTTP; https URLs are cast to
        // HttpsURLConnection.
        if (isHttpUrl(url)) {
            conn = (HttpURLConnection) new URL(url).openConnection();
        } else {
            conn = (HttpsURLConnection) new URL(url).openConnection();
        }
        // Both methods use a 10 s connect and 20 s read timeout. Only POST enables output,
        // disables caches, asks for gzip and declares a JSON content type.
        if (isGet) {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
        } else {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json");
        }
        return conn;
    }

    private static boolean isHttpUrl(String url) {
        return !url.startsWith("https");
    }
}
