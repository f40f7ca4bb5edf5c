/*
 * Looks up the province a phone number belongs to, on a new background thread. requestLoaction
 * sends a GET request and collects the body. It then hands the province that JsonParser extracts
 * to the MobLoaction callback from that same thread, so callers must switch to the main thread
 * before touching views.
 */
package com.tf.financialguardclient.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号归属地
 */
public class MobLoactionUtils {

    public static void requestLoaction(final String phoneNumber, final MobLoaction mobLoaction) {
        new Thread(new Runnable() {
            public void run() {
                // The endpoint can be replaced through the tf.moblocation.url system property. The
                // number is appended as given, without URL encoding.
                String httpUrl = System.getProperty("tf.moblocation.url", "http://apis.baidu.com/apistore/mobilephoneservice/mobilephone") + "?tel="
                        + phoneNumber;

                BufferedReader reader = null;
                StringBuffer sb = new StringBuffer();

                try {
                    URL url = new URL(httpUrl);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setRequestMethod("GET");
                    // 填入apikey
                    connection.setRequestProperty("apikey",
                            "YOUR_API_KEY");
                    reader = new BufferedReader(new InputStreamReader(
                            connection.getInputStream(), "UTF-8"));

                    String line;
                    // Lines are joined without separators, which JSON parsing does not need.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // reader 在连接失败时为 null
                        if (reader != null) {
                            reader.close();
                        }
                        // This also runs after a failed request: the empty body makes JsonParser
                        // return null, so the callback then receives null.
                        mobLoaction.mobLactionCallBack(JsonParser(sb.toString()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }


    /**
     * Returns retData.province from the response, or null when the text is not JSON or either key
     * is missing.
     */
    public static String JsonParser(String response) {
        String province = null;
        try {
            JSONObject json = new JSONObject(response);
            json = json.getJSONObject("retData");
            province = json.getString("province");
            return province;
        } catch (JSONException e) {
            e.printStackTrace();
            return province;
        }
    }
}
