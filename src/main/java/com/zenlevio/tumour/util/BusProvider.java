/*
 * Eager singleton Otto Bus; the private constructor makes every poster and subscriber share
 * getInstance().
 */
package com.zenlevio.tumour.util;

import com.squareup.otto.Bus;

/**
 * 事件总线单例
 */
public class BusProvider extends Bus {

    private static BusProvider ourInstance = new BusProvider();

    public static BusProvider getInstance() {
        return ourInstance;
    }

    private BusProvider() {
    }

}
