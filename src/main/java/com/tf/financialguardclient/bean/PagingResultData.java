/*
 * One page of items plus totalData, a separate count that defaults to 0 and need not equal
 * dataList.size().
 */
package com.tf.financialguardclient.bean;

import java.util.List;

/**
 * 分页数据
 */
public class PagingResultData<T> {

    private List<T> dataList;
    private long totalData;

    public List<T> getDataList() {
        return dataList;
    }

    public long getTotalData() {
        return totalData;
    }
}
