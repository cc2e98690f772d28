/*
 * Holds a remaining-time limit of one hour (3600000 ms) and an empty touch hook.
 */
package com.meta.download;

import java.util.concurrent.TimeUnit;

public class Timeouts {
    final static long remainTimeout = TimeUnit.HOURS.toMillis(1);
    static void touch() {}
}
