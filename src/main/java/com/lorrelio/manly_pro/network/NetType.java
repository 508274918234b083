/*
 * Network connection kinds, each carrying a distinct power-of-two value (1, 2, 4, 8).
 */
package com.lorrelio.manly_pro.network;

public enum NetType {
    // 没有网络
    NET_NONE(1),
    // 移动网络
    NET_MOBILE(2),
    // WiFi
    NET_WIFI(4),
    // 其他
    NET_OTHER(8);

    public int value;

    NetType(int value) {
        this.value = value;
    }
}
