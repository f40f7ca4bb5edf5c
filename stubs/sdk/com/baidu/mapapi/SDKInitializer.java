// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), which starts the map engine.
// The plain map of this stand-in (map.MapView) has no engine, key or tiles: nothing to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
