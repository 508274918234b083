package com.lorrelio.manly_pro.callback;

/**
 * 这是一个非常空的非常空的接口，整个接口全部都是空的，用来标记一类
 */

public interface Marker {
}
