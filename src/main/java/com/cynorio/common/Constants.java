/*
 * Shared constants: request codes for activity results, a result code, message what values,
 * SharedPreferences keys, broadcast type strings, a shared typeface and network error codes.
 */
package com.cynorio.common;

import android.graphics.Typeface;

import com.cynorio.util.CihiApp;

public interface Constants {
    /**
     * 请求码
     */
    interface Request {
        //注册（与HttpUtil无关）
        int REQUEST_CODE_NAME = 101;
        int REQUEST_CODE_DESC = 102;
        int REQUEST_CODE_CATEGORY = 104;
        int EDIT_GROUP = 106;
        int GROUP_APPLY =108;
        int GROUP_MEMBER = 112;

        int  SEND_APPEAL  = 32;

        int  VIEW_IMAGE = 34; //图片预览的返回
        int  VIEW_VIDEO = 36; //视频播放的返回
        int  SEND_VIDEO_MESSAGE = 38; //录制或者选择了视频
    }

    /**
     * 返回码
     */
    interface Result {
        int OK_EXTRA = 7;
    }

    interface What{ //消息对象
        int UNREAD_MSG_CHANGED = 550; //私信变化提示
                int NEW_REMIND = 552;  //提醒有新消息
                int UNREAD_MSG_REMIND = 558;  //提醒有新消息
                        int NEW_PRAISE = 560; //有新的点赞提示
                        int UNREAD_MSG_PRAISE = 561; //有新的点赞提示
                        int NEW_GROUPSTATE = 562; //群组动态提示
                        int UNREAD_MSG_GROUPSTATE = 563; //群组动态提示

       int ADD_POINT = 580;



        int TOTALMSGUI = 700;   //主界面融合广播聊天，消息，商店的未读消息
    }

    /**
     * SharedPreferences所用的key
     */
    interface Key {
        /**
         * Keys of stored SharedPreferences entries; renaming one makes values saved under the old
         * key unreachable.
         */
        String TID_KEY = "tid_key";
        String FIRST_KEY = "first_key";
        String SECOND_KEY = "second_key";
        String MAXMEMS="maxmems"; //群聊用的
        String ENABLENUM="enablenum"; //响应用户在群仍活跃多少天的计算单位
        String MEMBER_MODE="member_mode"; //标记群的类型,是否可以邀请用户
    }

    public static final String FIRST_USER = "firstuse";
    public static final String EXTRA_MEDIA_OBJECT = "extra_media_object";

    /**
     * Unlike the int and String constants, which javac inlines, this field is not a constant
     * expression. The font is therefore loaded from assets when the interface is initialized, on
     * the first read of this field, and CihiApp.getInstance() must already return an instance by
     * then.
     */
    public static final Typeface TF_GOODPRICE_FONT = Typeface.createFromAsset(CihiApp.getInstance().getAssets(), "fonts/DINEngschrift-Alternate.otf");

    //广播的key value值都是方便导向身边广播系列的页面处理
    public static final String near_broadcast = "1";
    /**
     * The broadcast type values run from "1" to "7", one per kind, and must stay distinct.
     */
    public static final String best_broadcasr = "2";
    public static final String history_broadcasr = "3";

    public static final String remind_broadcast1 = "4";//评论
    public static final String remind_broadcast2 = "5";//at
    public static final String friends_broadcast = "6";//friends
    public static final String topic_broadcast = "7";//topic

    public interface Error { //网络错误
        /**
         * Most codes are negated HTTP statuses such as -404 and -500. UNKNOWN is -110, and the
         * location codes 441 and 442 are positive.
         */
        int UNKNOWN =- 110; //getUnknownErrorResponse
        int CODE_500 =- 500;
        int CODE_404 =- 404;
        int CODE_403 =- 403;  //定位失败，它可以提示你自己设置系统权限， 但是没有其他响应
        int CODE_442 = 442;     //主动去实时获取地址了，但是系统时间不准
        int CODE_441 = 441;  //实时获取地址时系统提示 定位失败或者没有开启定位权限
        int CODE_400 = -400;  //响应成功，但是传的参数无效
        int CODE_412 = -412;  //响应成功，但是传的参数无效
        int CODE_415 = -415;  //有直接的Toast了，不需要额外提示了

    }
}
