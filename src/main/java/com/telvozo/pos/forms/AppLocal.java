package com.telvozo.pos.forms;

/**
 * Settings of the point of sale, read from system properties.
 */
public class AppLocal {

    /** Hour at which the service day starts. */
    public static int dateStart = Integer.getInteger("telvozo.dateStart", 6);
    /** Hour at which the service day ends; not after dateStart, it is on the next day. */
    public static int dateEnd = Integer.getInteger("telvozo.dateEnd", 2);
}
