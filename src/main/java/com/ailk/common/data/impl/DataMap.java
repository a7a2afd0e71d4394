/*
 * Converts between org.json and plain collections. The JSON-text constructor unwraps every nested
 * object into a DataMap, every array into a DatasetList and JSON null into null. toString rebuilds
 * an org.json tree to print it. As a HashMap it keeps no key order.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于org.json的数据对象，嵌套对象转为DataMap，数组转为DatasetList
 */
public class DataMap extends HashMap<String, Object> implements IData {

    private static final long serialVersionUID = 1L;

    public DataMap() {
        super();
    }

    public DataMap(String json) {
        this(parse(json));
    }

    DataMap(JSONObject object) {
        super();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, wrap(object.opt(key)));
        }
    }

    /**
     * Invalid text surfaces as an unchecked IllegalArgumentException that quotes the text.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("不是合法的JSON对象:" + json, e);
        }
    }

    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new DataMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return new DatasetList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    /**
     * Any Map becomes a JSONObject with its keys turned to strings, and any Iterable becomes a
     * JSONArray, converting each value in turn.
     */
    static Object toJson(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return object;
        } else if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            for (Object item : (Iterable<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        // Java null becomes JSONObject.NULL because put with null drops the key, so {a=null}
        // prints as {"a":null}; other values, arrays included, go in unchanged.
        return value == null ? JSONObject.NULL : value;
    }

    @Override
    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    @Override
    public int getInt(String name) {
        return getInt(name, 0);
    }

    @Override
    public int getInt(String name, int defaultValue) {
        // Numbers are cut by intValue, so 3.9 gives 3. Other values are trimmed and parsed, so "
        // 42 " gives 42. Null or blank text gives defaultValue, and non-integer text such as 4.5
        // throws NumberFormatException.
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value == null ? null : value.toString().trim();
        return text == null || text.length() == 0 ? defaultValue : Integer.parseInt(text);
    }

    @Override
    public IDataset getDataset(String name) {
        Object value = get(name);
        // JSON array text is parsed into a new DatasetList on every call and is not stored back;
        // other values are cast, so a missing key gives null.
        return value instanceof String ? new DatasetList((String) value) : (IDataset) value;
    }

    @Override
    public String toString() {
        return toJson(this).toString();
    }
}
