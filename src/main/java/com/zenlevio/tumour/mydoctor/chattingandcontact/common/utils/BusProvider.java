/*
 * Holds one event bus, created at class load and returned by getInstance for process-wide use.
 */
package com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils;

import com.squareup.otto.Bus;

public class BusProvider extends Bus {
    private BusProvider() {}
    private static BusProvider ourInstance = new BusProvider();
    public static BusProvider getInstance(){
        return ourInstance;
    }


}
