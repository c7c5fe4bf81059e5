/*
 * Stand-in for the Umeng share SDK: one entry of the share board; mKeyword names the platform
 * ("wechat", "wxcircle", "qq", "qzone", "sina", "renren", "tencent").
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mKeyword;

    public SnsPlatform(String keyword) {
        this.mKeyword = keyword;
    }
}
