/*
 * Drives one share from the menu to WeChat. share reports onStart and runs the configured sender;
 * once the sender succeeds, it picks the platform. For either WeChat scene it builds an image or
 * web-page message and sends it through the opensdk. The listener and platform then stay in the
 * singleton until BaseShareActivity hands WeChat's answer to onWeixinResp. Only one share can wait
 * at a time, since a new send replaces the pending listener, and setConfig must run before share.
 */
package com.q1.sdk.socialize.share.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.socialize.share.core.exception.ShareException;
import com.q1.sdk.socialize.share.core.model.ShareContent;
import com.q1.sdk.socialize.share.core.model.ShareImage;
import com.q1.sdk.socialize.share.core.model.ShareImageContent;
import com.q1.sdk.socialize.share.sender.ShareSender;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享客户端。微信通过 opensdk 发送，QQ、QQ空间和微博没有 SDK，报告为不支持。
 */
public class ShareClient {

    /**
     * The longer side of the WeChat thumbnail; a 150px JPEG stays well under THUMB_LENGTH_LIMIT.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * The single instance is created when getInstance first loads this holder class.
     */
    static class InstanceHolder {
        private final static ShareClient INSTANCE = new ShareClient();
    }

    public static ShareClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ShareConfig config;

    // 等待微信回调的分享，由 BaseShareActivity 交回结果
    private SocializeMedia pendingPlatform;
    /**
     * Non-null only after a WeChat request was sent and before its answer arrives; onWeixinResp
     * clears it before it dispatches.
     */
    private ShareCallback.ShareListener pendingListener;

    /**
     * The last call wins.
     */
    public void setConfig(ShareConfig config) {
        this.config = config;
    }

    /**
     * The config's sender runs first; the platform is reached only when it reports success.
     */
    public void share(final Activity activity, final SocializeMedia platform, final ShareContent content,
                      final ShareCallback.ShareListener listener) {
        // onStart comes before the sender runs, so a listener sees it even when the sender fails
        // at once.
        listener.onStart(platform);
        try {
            // The sender gets the title as its content and the url as its path.
            config.getShareSender().send(activity, content.getTitle(), content.getUrl(), new ShareSender.Callback() {
                @Override
                public void onSuccess() {
                    shareTo(activity, platform, content, listener);
                }

                @Override
                public void onFailure(String error) {
                    listener.onError(platform, ShareCallback.ST_CODE_ERROR, new ShareException(error));
                }

                @Override
                public void onProgress(String progress) {
                    listener.onProgress(platform, progress);
                }
            });
        } catch (ShareException e) {
            // A sender that rejects its arguments ends the share here with the same code as an
            // asynchronous failure; ShareSenderBase does this for a null context.
            listener.onError(platform, ShareCallback.ST_CODE_ERROR, e);
        }
    }

    private void shareTo(Activity activity, SocializeMedia platform, ShareContent content,
                         ShareCallback.ShareListener listener) {
        // Both WeChat scenes take the same path and differ only in the scene set on the request.
        if (platform == SocializeMedia.WEIXIN || platform == SocializeMedia.WEIXIN_MONMENT) {
            shareToWeixin(activity, platform, content, listener);
        } else {
            listener.onError(platform, ShareCallback.ST_CODE_UNSUPPORTED,
                    new ShareException(platform + " is not supported"));
        }
    }

    private void shareToWeixin(final Activity activity, SocializeMedia platform, ShareContent content,
                               ShareCallback.ShareListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, config.getWeixinAppId());
        api.registerApp(config.getWeixinAppId());
        if (!api.isWXAppInstalled()) {
            final String message = activity.getString(ResourceIds.getStringRes("bili_share_sdk_not_install_wechat"));
            // share() may run on the JavaScript bridge thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
            // The listener hears the failure at once on the calling thread, while the toast waits
            // for the UI thread and may appear later.
            listener.onError(platform, ShareCallback.ST_CODE_NOT_INSTALLED, new ShareException(message));
            return;
        }

        // An image content with a usable bitmap is shared as the image; otherwise as a web page of its url.
        ShareImage image = content instanceof ShareImageContent ? ((ShareImageContent) content).getImage() : null;
        WXMediaMessage message;
        if (image != null && image.isBitmap()) {
            message = new WXMediaMessage(new WXImageObject(image.getBitmap()));
            message.thumbData = createThumb(image.getBitmap());
        } else {
            message = new WXMediaMessage(new WXWebpageObject(content.getUrl()));
        }
        message.title = content.getTitle();
        message.description = content.getDescription();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // WEIXIN_MONMENT posts to the timeline; WEIXIN, the only other platform that reaches here,
        // goes to a chat.
        req.scene = platform == SocializeMedia.WEIXIN_MONMENT
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // The listener is stored before sendReq because the answer comes later through
        // BaseShareActivity; a failed send clears it, so a stray answer is dropped.
        pendingPlatform = platform;
        pendingListener = listener;
        if (!api.sendReq(req)) {
            pendingListener = null;
            listener.onError(platform, ShareCallback.ST_CODE_ERROR, new ShareException("WeChat sendReq failed"));
        }
    }

    private static byte[] createThumb(Bitmap bitmap) {
        // Scales so the longer side becomes THUMB_SIZE and keeps the aspect ratio. A 600x300
        // bitmap gives a scale of 0.25 and a 150x75 thumbnail. A 100x50 bitmap is enlarged to
        // 150x75. The max(1, …) stops a very thin side from rounding to zero.
        float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The scaled bitmap is used only to produce these JPEG bytes, at quality 85.
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * WeChat's answer to the pending share. An answer with nothing pending is dropped.
     */
    public void onWeixinResp(BaseResp resp) {
        // The listener is taken and cleared first, so a second answer for the same share finds
        // nothing and returns.
        ShareCallback.ShareListener listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        // ERR_OK maps to 200, a user cancel goes to onCancel, and any other code becomes 202 with
        // WeChat's code in the message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                listener.onSuccess(pendingPlatform, ShareCallback.ST_CODE_SUCCESS);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                listener.onCancel(pendingPlatform);
                break;
            default:
                listener.onError(pendingPlatform, ShareCallback.ST_CODE_ERROR,
                        new ShareException("WeChat errCode " + resp.errCode));
                break;
        }
    }
}
