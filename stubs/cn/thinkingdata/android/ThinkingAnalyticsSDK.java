// Stand-in for the ThinkingData SDK, which no registry serves: only the members the SDK calls. It
// sends each event and user-property change as JSON to the server URL it is given, one POST a
// record, on a worker thread.
package cn.thinkingdata.android;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThinkingAnalyticsSDK {
    private static ThinkingAnalyticsSDK instance;

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final String appId;
    private final String serverUrl;
    private JSONObject superProperties = new JSONObject();
    private String accountId;

    private ThinkingAnalyticsSDK(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(appId, serverUrl);
        }
        return instance;
    }

    public synchronized void login(String accountId) {
        this.accountId = accountId;
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public synchronized void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = merge(merge(new JSONObject(), superProperties), properties);
        send("track", eventName, all);
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, properties);
    }

    public void user_add(String property, Number value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(property, value);
        } catch (Exception e) {
            return;
        }
        send("user_add", null, properties);
    }

    private static JSONObject merge(JSONObject target, JSONObject source) {
        if (source != null) {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    target.put(key, source.get(key));
                } catch (Exception e) {
                    // keys come from the object itself
                }
            }
        }
        return target;
    }

    private synchronized void send(String type, String eventName, JSONObject properties) {
        final JSONObject body = new JSONObject();
        try {
            JSONObject record = new JSONObject();
            record.put("#type", type);
            record.put("#time", System.currentTimeMillis());
            record.put("#account_id", accountId);
            record.put("#event_name", eventName);
            record.put("properties", new JSONObject(properties == null ? "{}" : properties.toString()));
            body.put("#app_id", appId);
            body.put("data", new JSONArray().put(record));
        } catch (Exception e) {
            return;
        }
        sender.execute(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    out.close();
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    System.out.println("ThinkingAnalyticsSDK send failed: " + e);
                }
            }
        });
    }
}
