// Stand-in for ByteDance AppLog's InitConfig (an ad-attribution service that no registry serves):
// only the members the SDK calls, so its Toutiao code runs.
package com.bytedance.applog;

public class InitConfig {
    final String aid;
    final String channel;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setEnablePlay(boolean enable) {
    }
}
