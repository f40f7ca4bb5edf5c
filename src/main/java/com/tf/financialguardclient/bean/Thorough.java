/*
 * Wraps a result list, turning each Map element into a HashMap with String keys and String values
 * and keeping other elements as they are. A null list leaves objects null.
 */
package com.tf.financialguardclient.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 详细查询结果（type 11 企业详情，40 法律诉讼），每条记录是一个 HashMap&lt;String, String&gt;
 */
public class Thorough implements Serializable {

    private int type;
    private ArrayList<Object> objects;

    public Thorough(int type, List<Object> objects) {
        this.type = type;
        if (objects != null) {
            this.objects = new ArrayList<Object>();
            for (Object object : objects) {
                if (object instanceof Map) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                        // String.valueOf turns a Double 1200.0 into "1200.0"; a null key becomes
                        // the text "null", while a null value stays null.
                        hashMap.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
                    }
                    // Storing the copy means each map kept here is a HashMap of Strings, both
                    // Serializable, whatever map type came in.
                    object = hashMap;
                }
                this.objects.add(object);
            }
        }
    }

    public int getType() {
        return type;
    }

    public List<Object> getObjects() {
        // Returns the internal list itself, so the caller's changes show up in this object.
        return objects;
    }
}
