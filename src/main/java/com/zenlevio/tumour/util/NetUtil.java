/*
 * Tracks the current network type as a string. initApplication gets the connectivity and telephony
 * services, registers a receiver for connectivity broadcasts, and computes the type once. After
 * that, each broadcast recomputes it. The type can be "wifi", "2g", "3g", "4g" or "unknow", or
 * null when there is no connection or before initialisation. isNetConnected and isWifi read only
 * that stored string, so they are stale until initApplication has run.
 */
package com.zenlevio.tumour.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class NetUtil
{
    private static final String TAG = "NetUtil";

    private static NetUtil ourInstance = new NetUtil();

    public static NetUtil getInstance()
    {
        return ourInstance;
    }



    private NetUtil()
    {

    }

    /**
     * Null until initApplication gets a non-null context. With a null context nothing happens and
     * netType stays null.
     */
    private ConnectivityManager cm = null;
    private TelephonyManager tm = null;

    /**
     * Each call registers the receiver again with the given context.
     */
    public void initApplication(Context context)
    {
        if(context != null)
        {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(mReceiver, mFilter);
            setUpNetType();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                setUpNetType();
            }
        }
    };

    public boolean isNetConnected()
    {
        // "unknow" counts as not connected. That covers any non-wifi, non-mobile type and any
        // mobile radio not listed below. For example, an active connection of another type gives
        // "unknow", and this returns false.
        if(TextUtils.isEmpty(netType) || "unknow".equals(netType))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private String netType;
    public String getNetType()
    {
        return netType;
    }

    public boolean isWifi()
    {
        return "wifi".equals(netType);
    }

    /**
     * Maps the active network to a type string. For example, mobile on LTE gives "4g", and no
     * active or connected network gives "" and then null. Any exception is logged, and netType
     * keeps whatever value it last had.
     */
    private void setUpNetType()
    {
        try
        {
            if(cm == null)
            {
                netType = "";
            }
            else
            {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if(info != null && info.isAvailable() && info.isConnected())
                {
                    switch (info.getType())
                    {
                        case ConnectivityManager.TYPE_WIFI :
                            netType = "wifi";
                            break;
                        case ConnectivityManager.TYPE_MOBILE :
                            // Groups the radio type by generation. EDGE, GPRS, CDMA, 1xRTT and
                            // iDEN are "2g". The EVDO, UMTS and HSPA variants and eHRPD are "3g".
                            // LTE is "4g".
                            switch (tm.getNetworkType())
                            {
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    netType = "2g";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    netType = "3g";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    netType = "4g";
                                    break;
                                default:
                                    netType = "unknow";
                            }
                            break;
                        default:
                            netType = "unknow";
                    }
                }
                else
                {
                    netType = "";
                }
            }
            // An empty value is turned into null, so getNetType returns null when disconnected and
            // never returns "".
            if(!TextUtils.isEmpty(netType))
            {
                Log.d(TAG,"network connected, type : " + netType);
            }
            else
            {
                netType = null;
                Log.d(TAG, "network disconnected");
            }
        }
        catch (Exception e)
        {
            Log.d(TAG,"set up network TYPE error");
            e.printStackTrace();
        }
    }
}
