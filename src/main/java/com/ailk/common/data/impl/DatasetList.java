/*
 * ArrayList counterpart of DataMap: items are unwrapped through DataMap.wrap when built from JSON
 * and turned back by DataMap.toJson in toString.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 基于org.json的数据集
 */
public class DatasetList extends ArrayList<Object> implements IDataset {

    private static final long serialVersionUID = 1L;

    public DatasetList() {
        super();
    }

    public DatasetList(String json) {
        this(parse(json));
    }

    DatasetList(JSONArray array) {
        super();
        for (int i = 0; i < array.length(); i++) {
            // opt keeps every position, and JSON null items become null entries.
            add(DataMap.wrap(array.opt(i)));
        }
    }

    private static JSONArray parse(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("不是合法的JSON数组:" + json, e);
        }
    }

    @Override
    public IData getData(int index) {
        Object value = get(index);
        // JSON object text is parsed into a fresh DataMap on each call; other items are cast, and
        // an index out of range throws.
        return value instanceof String ? new DataMap((String) value) : (IData) value;
    }

    @Override
    public String toString() {
        return DataMap.toJson(this).toString();
    }
}
