/*
 * Map of string keys to values, with typed getters for strings, ints and nested datasets.
 */
package com.ailk.common.data;

import java.util.Map;

/**
 * 数据对象：键值对集合，toString()输出JSON对象文本
 */
public interface IData extends Map<String, Object> {

    String getString(String name);

    int getInt(String name);

    int getInt(String name, int defaultValue);

    IDataset getDataset(String name);
}
