/*
 * Debug logging for network code, silenced by SWITCH_NET_LOG; each message is prefixed with TAG
 * unless it already starts with it.
 */
package com.dortafen.util.net;

import android.util.Log;

public class NLog {
    public static final boolean SWITCH_NET_LOG = false;
    public static final String TAG= "csl_net";

    public static void d(String data){
        if(SWITCH_NET_LOG && data != null){
            if(!data.startsWith(TAG)){
                data = TAG + data;
            }
            Log.d(TAG, data);
        }
    }
}
