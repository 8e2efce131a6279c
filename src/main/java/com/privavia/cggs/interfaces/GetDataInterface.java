package com.privavia.cggs.interfaces;

/**
 * 获取数据
 */
public interface GetDataInterface {
}
