// Stand-in for the Baidu map SDK's BitmapDescriptor: a drawable resource id or a view, turned
// into a view when the map draws it (the id can be kept before any Context exists).
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class BitmapDescriptor {

    private final int resId;
    private final View view;

    BitmapDescriptor(int resId, View view) {
        this.resId = resId;
        this.view = view;
    }

    View toView(Context context) {
        if (view == null) {
            ImageView image = new ImageView(context);
            image.setImageResource(resId);
            return image;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
