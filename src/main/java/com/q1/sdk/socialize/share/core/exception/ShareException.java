/*
 * A checked exception that carries a share failure's message; ShareClient passes it to listeners
 * as the error.
 */
package com.q1.sdk.socialize.share.core.exception;

/**
 * 分享异常
 */
public class ShareException extends Exception {

    public ShareException(String message) {
        super(message);
    }
}
