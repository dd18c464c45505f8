/*
 * The share targets the menu offers; ShareClient sends only WEIXIN and WEIXIN_MONMENT.
 */
package com.q1.sdk.socialize.share.core;

/**
 * 分享平台
 */
public enum SocializeMedia {
    SINA,
    QZONE,
    QQ,
    WEIXIN_MONMENT,
    WEIXIN
}
