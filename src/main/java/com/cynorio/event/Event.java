/*
 * Groups int constants in one class: most are message or event codes, and a few are request codes
 * or load counts. Some are computed from a base constant, so changing that base moves every code
 * built on it. Each is a compile-time constant, so other classes inline the number and need
 * recompiling after a value changes.
 */
package com.cynorio.event;

public class Event {
    /**
     * Values are compared by number only, so a new constant must avoid numbers already taken here,
     * including derived ones such as 401 or 444 to 446.
     */
    public static final int BACK_ERROR = 11;

    public static final int WISH_TALK_INFO = 20;

    public static final int ORDER_INFOS = 34;
    public static final int GOODS_ORDERS_ALL = 35;// 全部订单

    public static final int GOODS_ORDERS_PAY = 36;// 待付款

    public static final int GOODS_ORDERS_POST = 37;// 代发货

    public static final int GOODS_ORDERS_POSTED = 38;// 已发货

    public static final int ORDER_SUCCESS = 39;//交易完成
    public static final int CANCEL_SUCCESS = 40;//取消成功
    /**
     * CONFIRM_SUCCESS is 42, 41 goes to REGISTER_BINDED below and 43 to REGISTER_SUCCESS, so the
     * run from 39 to 43 has no free number.
     */
    public static final int CONFIRM_SUCCESS = 42;//确认收获成功
    /**
     * Written in hex: 0x00029 is decimal 41.
     */
    public static final int REGISTER_BINDED = 0x00029;//通知其他activity注册界面完成绑定手机号码并且关闭

    public static final int RECV_FOCUS = 200;    // 关注了
    public static final int RECV_FANS = 201;    // 粉丝了
    public static final int RECV_GROUP = 202;    // 加入群了

    public static final int SEARCH_PHONES_MSG = 300;

    public static final int REGISTER_SUCCESS = 43;

    public static final int LOGIN_SUCCESS = 51;
    public static final int LOGIN_FAILED = 52;

    //gifts
    public static final int GIFT_ALL_GIFTS = 55;
    public static final int GIFT_SEND_GIFT = 56;    // 发送礼物

    //group
    public static final int CREATE_GROUP = 57;
    /**
     * From 58 up, the group codes mostly step by two (58, 60, 62, 66 … 82), so 64 and the odd
     * numbers between 58 and 82 are not assigned in this class.
     */
    public static final int GET_GROUP = 58;
    public static final int GET_TYPES = 60;
    public static final int GET_MEMBERS = 62;
    public static final int INVITE = 66;
    public static final int GETROSTER = 68;
    public static final int UPDATE_GROUP = 70;
    public static final int APPLY = 72;
    public static final int DELETE_MEMBER = 74;
    public static final int QUIT_GROUP = 76;
    public static final int DISSOLVE_GROUP = 78;
    public static final int REPORT_GROUP = 80;
    public static final int GROUP_CONFIGS = 82;
    // options
    public static final int BACK_CHARM_RANKING = 83;
    public static final int BACK_TIGER_GAME_HISTORY = 84;

    /**
     * The group list codes cover 600 to 604 but are declared out of numeric order; RECRUIT is 600
     * and HOT is 602.
     */
    public static final int GROUP_HOT = 602;
    public static final int GROUP_RECRUIT = 600;
    public static final int GROUP_SELF = 601;
    public static final int GROUP_SEARCH = 603;
    public static final int GROUP_NUM = 604;

    /**
     * These two are request codes rather than event codes; 15 and 16 are not used by any other
     * constant here.
     */
    public static final int AVATAR_REQUEST_CODE = 16;//修改头像返回码
    public static final int BINDMOBILE_REQUEST_CODE = 15;//绑定手机号返回码


    public static class Error {

    }

    /**
     * The account codes span 517 to 522 and are declared out of order, with BINDING at 520 placed
     * after LOGOUT at 521.
     */
    public static final int CODESENDOVER = 519;//验证码发送完成
    public static final int BINDED = 517;//绑定完成
    public static final int UNBINDED = 518;//解绑成功
    public static final int LOGOUT = 521;//退出登录
    public static final int BINDING = 520;//绑定手机号码用
    public static final int HTTP_ERROR = 522;//接口连接失败

    /**
     * MAX_COUNT and COMMENT_MAX_COUNT are item counts for loading, not codes; MAX_COUNT holds the
     * same value, 20, as WISH_TALK_INFO.
     */
    public static final int MAX_COUNT = 20;// 热门活动加载数量
    public static final int COMMENT_MAX_COUNT = 10;// 评论加载数量
    public static final int EVENT_UNREAD_MSG = 400;
    /**
     * VERITYERROR is an alias of EVENT_UNREAD_MSG, so both are 400, and a receiver cannot tell
     * them apart by value.
     */
    public static final int VERITYERROR = EVENT_UNREAD_MSG;
    /**
     * Derived: 400 + 1 = 401.
     */
    public static final int VERITYSUCCESS = VERITYERROR + 1;

    /**
     * Offsets from 400 give ERRORCODE 444, ERROR 445 and ERROR_MSG 446, just below
     * HOT_ACTIVITY_LIST at 451.
     */
    public static final int ERRORCODE = EVENT_UNREAD_MSG + 44;// 检测出错更新ui
    public static final int ERROR = EVENT_UNREAD_MSG + 45;

    public static final int ERROR_MSG = EVENT_UNREAD_MSG + 46;


    /**
     * The lucky guy codes take 45 to 48, after REGISTER_SUCCESS at 43; 44 is not assigned here.
     */
    public static final int LUCKY_GUY_LIST = 45;

    // 中奖名单
    public static final int LUCKY_GUY_INFO = 46;
    public static final int LUCKY_GUY_PEOPLES = 47;


    public static final int LUCKY_GUY_HISTORY = 48;

    //首页热门活动列表
    public static final int HOT_ACTIVITY_LIST = 451;

    // 购物车商品列表event
    public static final int GOODS_CARTINFO = 453;
    /**
     * Goods codes run 453, 454 and 455, then 457 to 460; 456 is not assigned here.
     */
    public static final int GOODS_ADAPTER = 454;
    public static final int GOODS_ALTERCART = 455;
    public static final int GOODS_ORDER = 457;

    //增加条形码支付页面
    public static final int GOODS_POINTCODE = 458;
    //条形码支付中
    public static final int GOODS_POSTPAY = 459;
    public static final int GOODS_POINTCODE_VOER = 460;

    //我的魅力值
    public static final int MINE_CHARM = 461;
    //我的礼物
    public static final int MINE_GIFT = 462;
    //我的通讯录
    public static final int MINE_CONTACT = 463;
    //我的资产
    public static final int MINE_ASSERT = 467;

    //我的功能
    public static final int MINE_FUNC = 465;
    //我的功能_购物
    public static final int MINE_FUNC_BUY = 466;

    /**
     * BAOPIN takes 500, and the goods detail and list codes follow at 502 to 504, declared in the
     * order 504, 502, 503.
     */
    public static final int BAOPIN = 500;

    //晒单详情
    public static final int GOODPOSTDETAIL = 504;

    //商品详情
    public static final int GOODSDETAIL = 502;

    //商品列表
    public static final int GOODLIST = 503;

    //获取积分码
    public static final int USER_POINT_CODE = 550;

    //发表意见
    public static final int USER_OPINION = 552;

    //查找商品
    public static final int FIND_GOODS = 553;
    //获取任务
    public static final int GET_TASKS = 554;

    public static final int ORDER_EMPTY = 555;

    //app要更新
    public static final int APP_UPDATE = 560;

    //更新失败
    public static final int UPDATE_FAILED = 561;

    //弹窗页下次不再提醒
    public static final int REMINDSUCCESS = 562;

    //获取地址
    public static final int GETADDRESSES = 510;
    //修改地址
    public static final int MODIFYADDRESS = 511;
    //删除地址
    public static final int REMOVEADDRESS = 513;
    public static final int GETRSA = 514;

    /**
     * User codes run from 523 through 535 without gaps. DELPHOTO jumps to 545, and the next codes
     * fill 546 to 549.
     */
    public static final int USERINFO = 523;
    public static final int INITUSERINFO = 524;
    public static final int UPDATE_PROFILE = 525; // 修改资料

    public static final int GETPHOTOS = 526;    // 获取私照

    public static final int GIFTS = 527;
    public static final int GIFTDETAIL = 528;

    //发布私照
    public static final int ADDPHOTOS = 529;
    public static final int UPPHPTOS = 530; // 上传照片成功
    public static final int DELPHOTO = 545;
    public static final int CANCEL_CONCERN = 531;   // 取消关注
    public static final int ADD_CONCERN = 532;   // 添加关注

    public static final int REPORTCOMMENT = 533; // 举报评论
    public static final int UPDATE_AVATAR = 534;// 修改头像

    //注册失败
    public static final int REGISTE_ERROR = 535;


    public static final int INVITERSUCCESS = 546;
    public static final int SETINVITERERROR = 547;
    public static final int UPLOAD_FAILED = 548;
    public static final int DELETE_FAILED = 549;
    /**
     * INTEGRAL at 666 starts a run that the broadcast codes continue from 667 to 673.
     */
    public static final int INTEGRAL = 666;//意思是获得积分,从普通页面进入

    //广播页面相关
    public static final int VIPCENTER = 667;//会员中心
    public static final int VIPINTRODUCTION = 668;//开通会员界面
    public static final int BROADCAST_ERROE = 669;//广播失败
    public static final int BROADCAST_RESEND = 670;//广播修改重发
    public static final int BROADCAST_DEL = 671;//广播删除
    public static final int BROADCAST_SUCCESS = 672;//广播success

    public static final int BROADCAST_TIPGIFT = 673;

    //巴频页面刷新与跳转
    public static final int MAIN_PAGE_REFRESH_MAINTOBROADCAST = 115;//刷新广播页面
    /**
     * Derived from 115: GIFT_CLICK_EVENT is 116, SEND_GIFT_SUCCESS 117, SEND_GIFT_FAILURE 118,
     * MAIN_PAGE_TO_SHOP 120 and MAIN_PAGE_TO_SIBO 121; 119 is skipped.
     */
    public static final int GIFT_CLICK_EVENT = MAIN_PAGE_REFRESH_MAINTOBROADCAST + 1;//礼物页面跳转
    public static final int SEND_GIFT_SUCCESS = MAIN_PAGE_REFRESH_MAINTOBROADCAST + 2;//送礼物成功
    public static final int SEND_GIFT_FAILURE = MAIN_PAGE_REFRESH_MAINTOBROADCAST + 3;//送礼物失败
    public static final int MAIN_PAGE_TO_SHOP = MAIN_PAGE_REFRESH_MAINTOBROADCAST + 5;//商城跳转
    public static final int MAIN_PAGE_TO_SIBO = MAIN_PAGE_REFRESH_MAINTOBROADCAST + 6;//巴频跳转
}
