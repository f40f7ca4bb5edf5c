// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk): initialize() registers the app
// and gives it a client id (made once per install, kept in SharedPreferences), which it delivers
// to the app's receiver as the SDK does: a broadcast with the action the manifest names, extras
// int "action" = 10002 and String "clientid". No push server: no payloads (action 10001) come.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains("clientid")) {
            sp.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        Intent intent = new Intent("com.igexin.sdk.action.financialguardclient");
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", getClientid(context));
        context.sendBroadcast(intent);
    }

    /** The client id, or null before the app was first registered. */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_push", Context.MODE_PRIVATE);
    }
}
