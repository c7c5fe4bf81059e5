/*
 * Only string constants naming the keys for one shared content item: title, links, picture,
 * summary, share text, top bar name and activity id. It holds no state.
 */
package com.cynorio.entity;

public class GetMsg {
    // 内容标题
    public static final String TITLE = "title";
    // 内容链接
    public static final String CONTENTURL = "contenturl";
    // 图片链接
    public static final String PICURL = "picurl";
    // 分享链接
    public static final String SHAREURL = "shareurl";
    // 内容概要
    public static final String  SUMMARY = "summary";
    // 分享内容
    public static final String SHARECONTENT = "sharecontent";
    // 顶部栏名称
    public static final String TOPBARNAME = "topbarname";
    // 活动ID
    public static final String ACTIVITYID = "activityid";
}
