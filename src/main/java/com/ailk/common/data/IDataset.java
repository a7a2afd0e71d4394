/*
 * List whose items can be read back by position as IData.
 */
package com.ailk.common.data;

import java.util.List;

/**
 * 数据集：IData的列表，toString()输出JSON数组文本
 */
public interface IDataset extends List<Object> {

    IData getData(int index);
}
