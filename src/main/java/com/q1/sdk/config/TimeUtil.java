/*
 * Gives the current time as a new Date on each call.
 */
package com.q1.sdk.config;

import java.util.Date;

public class TimeUtil {

    /**
     * The time an analytics event is created.
     */
    public static Date getCreateTime() {
        return new Date();
    }
}
