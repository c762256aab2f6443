package com.belmelix.colourmedia.data.response;

/**
 * 未被调用的接口的返回，没有调用方读取它的字段
 */
public class MyFavoriteBusLineInfo {
}
