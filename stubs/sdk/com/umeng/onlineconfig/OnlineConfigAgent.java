// Stand-in for Umeng's online config SDK (com.umeng.onlineconfig): the parameters its web console
// would hold come from stubs/umeng/umeng.properties (a class-path resource). updateOnlineConfig
// loads them into SharedPreferences, getConfigParams reads them from there.
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void updateOnlineConfig(Context context) {
        Properties params = new Properties();
        try (Reader in = new InputStreamReader(getClass().getResourceAsStream("/umeng.properties"), "UTF-8")) {
            params.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : params.stringPropertyNames()) {
            editor.putString(key, params.getProperty(key));
        }
        editor.commit();
    }

    /** The parameter's value, "" when there is none. */
    public String getConfigParams(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_onlineconfig", Context.MODE_PRIVATE);
    }
}
