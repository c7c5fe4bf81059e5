package com.cynorio.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.cynorio.entity.GroupInfo;
import com.cynorio.entity.User;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.contacts.ConcernType;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

@SuppressLint({ "UseSparseArrays", "NewApi" })
public class DatabaseUtil {
	private static final String DATABASE_NAME = "cihi_database";
	private static final int DATABASE_VERSION = 18;
	
	public static final String PUBSUB_CONCERN = "1"; 
	public static final String PUBSUB_CONCERNED = "0";
	public static final String PUBSUB_EACHOTHER = "2";
	
	private static final String DATABASE_TABLE_USER = "tb_user";
	public static final String USER_KEY_HINO = "hino";
	public static final String USER_KEY_NAME = "username";
	public static final String USER_KEY_SEX = "sex";
	public static final String USER_KEY_AGE = "age";
	public static final String USER_KEY_BIRTHDAY = "birth";
	public static final String USER_KEY_PROVINCE = "province";
	public static final String USER_KEY_CITY = "city";
	public static final String USER_KEY_SIGNATURE = "signature";
	public static final String USER_KEY_CAREER = "career";
	public static final String USER_KEY_HOBBY = "hobby";
	public static final String USER_KEY_DISTANCE = "distance";
	public static final String USER_KEY_CONSTELLATION = "constellation";
	public static final String USER_KEY_AVATAR_INIT = "inithead";
	public static final String USER_KEY_AVATAR_HOMEPAGE = "homepage";
	public static final String USER_KEY_VER = "version";
	public static final String USER_KEY_PUBSUB = "pubsub";
	public static final String USER_KEY_DATE = "date";
	public static final String USER_KEY_CHARM_LEVEL = "charm_level";
	public static final String USER_KEY_CHARM_VALUE = "charm_value";
	public static final String USER_KEY_VIPTIME = "viptime";
	public static final String USER_KEY_USERTYPE = "usertype";
	public static final String USER_KEY_ISCONTACT = "iscontact";
	public static final String USER_KEY_LIVESTATUS = "livestatus";
	public static final String USER_KEY_LIVEPREVIEWPHOTO = "livepreviewphoto";
	public static final String USER_KEY_LIVEPREVIEWURL = "livepreviewurl";
	public static final String[] USER_KEY = { 
		USER_KEY_HINO,
		USER_KEY_NAME,
		USER_KEY_SEX,
		USER_KEY_AGE,
		USER_KEY_BIRTHDAY,
		USER_KEY_PROVINCE,
		USER_KEY_CITY,
		USER_KEY_CITY,
		USER_KEY_SIGNATURE,
		USER_KEY_CAREER,
		USER_KEY_HOBBY,
		USER_KEY_DISTANCE,
		USER_KEY_CONSTELLATION,
		USER_KEY_AVATAR_INIT, 
		USER_KEY_AVATAR_HOMEPAGE,
		USER_KEY_VER,
		USER_KEY_PUBSUB,
		USER_KEY_DATE,
		USER_KEY_CHARM_LEVEL,
		USER_KEY_CHARM_VALUE,
		USER_KEY_USERTYPE,
		USER_KEY_VIPTIME,
		USER_KEY_ISCONTACT,
		USER_KEY_LIVESTATUS,
		USER_KEY_LIVEPREVIEWPHOTO,
		USER_KEY_LIVEPREVIEWURL
	};
	public static final String STATUS_ISCONTACT_ACTIVE = "1";
	public static final String STATUS_ISCONTACT_NOACTIVE = "0";

	private static final String DATABASE_TABLE_CONFIG = "tb_config";
	public static final String CONFIG_KEY_CONCERN = "concern";
	public static final String CONFIG_KEY_CONCERNED = "concerned";
	public static final String[] CONFIG_KEYS = {CONFIG_KEY_CONCERN, CONFIG_KEY_CONCERNED};
	
	private static final String DATABASE_TABLE_BUSINESS = "tb_business";
	public static final String BUSINESS_KEY_ROWID = "id";
	public static final String BUSINESS_KEY_LINKER = "linker";
	public static final String BUSINESS_KEY_FROM = "fromid";
	public static final String BUSINESS_KEY_TO = "toid";
	public static final String BUSINESS_KEY_TYPE = "type";
	public static final String BUSINESS_KEY_TEXT = "text";
	public static final String BUSINESS_KEY_DETAILURL = "detailurl";
	public static final String BUSINESS_KEY_IMAGE = "imageurl";
	public static final String BUSINESS_KEY_TITLE = "title";
	public static final String BUSINESS_KEY_DURATION = "duration";
	public static final String BUSINESS_KEY_URL = "maximageurl";
	public static final String BUSINESS_KEY_DATE = "date";
	public static final String BUSINESS_KEY_READ = "read";
	public static final String[] BUSINESS_KEYS = { 
		BUSINESS_KEY_ROWID, 
		BUSINESS_KEY_LINKER, 
		BUSINESS_KEY_FROM, 
		BUSINESS_KEY_TO, 
		BUSINESS_KEY_TYPE, 
		BUSINESS_KEY_TEXT, 
		BUSINESS_KEY_DETAILURL, 
		BUSINESS_KEY_IMAGE, 
		BUSINESS_KEY_TITLE, 
		BUSINESS_KEY_DURATION, 
		BUSINESS_KEY_URL, 
		BUSINESS_KEY_DATE, 
		BUSINESS_KEY_READ
	};
	
	private static final String DATABASE_TABLE_LINKER = "tb_linker";
	public static final String LINKER_KEY_ID = "linker";
	public static final String LINKER_KEY_ROWID = "id";
	public static final String LINKER_KEY_TYPE = "type";
	public static final String LINKER_KEY_TEXT = "text";
	public static final String LINKER_KEY_TITLE = "title";
	public static final String LINKER_KEY_DATE = "date";
	public static final String LINKER_KEY_ISBURN = "burn";
	public static final String LINKER_KEY_ISABRUPT = "abrupt";
	public static final String LINKER_KEY_LIVESTATUS = "livestatus";
	public static final String[] LINKER_KEYS = { 
		LINKER_KEY_ID, 
		LINKER_KEY_ROWID, 
		USER_KEY_USERTYPE, 
		LINKER_KEY_TYPE, 
		LINKER_KEY_TEXT, 
		LINKER_KEY_TITLE, 
		LINKER_KEY_DATE, 
		LINKER_KEY_ISBURN, 
		LINKER_KEY_ISABRUPT,
		LINKER_KEY_LIVESTATUS
	};
	
	public static final String DATABASE_TABLE_GROUPLINKER = "tb_grouplinker";
	public static final String[] GROUPLINKER_KEYS = { 
		"linker", 
		"username", 
		"fromid", 
		"type", 
		"text", 
		"title", 
		"groupname", 
		"grouphead", 
		"tid", 
		"date",
		"livestatus"
	};
	public static final String DATABASE_TABLE_GROUPLISTS = "tb_grouplists";
	
	private static final String DATABASE_TABLE_BUSINESSLINKER = "tb_business_linker";
	public static final String BUSINESSLINKER_KEY_ID = "linker";
	public static final String BUSINESSLINKER_KEY_TYPE = "type";
	public static final String BUSINESSLINKER_KEY_TEXT = "text";
	public static final String BUSINESSLINKER_KEY_TITLE = "title";
	public static final String BUSINESSLINKER_KEY_DATE = "date";
	public static final String[] BUSINESSLINKER_KEYS = { 
		BUSINESSLINKER_KEY_ID, 
		BUSINESSLINKER_KEY_TYPE, 
		BUSINESSLINKER_KEY_TITLE, 
		BUSINESSLINKER_KEY_TEXT, 
		BUSINESSLINKER_KEY_DATE 
	};
	
	private static final String DATABASE_TABLE_MERCHANTS = "tb_merchants";
	public static final String MERCHANTS_KEY_ID = "id";
	public static final String MERCHANTS_KEY_INTRODUCE = "introduce";
	public static final String MERCHANTS_KEY_IMG = "picture";
	public static final String MERCHANTS_KEY_TITLE = "title";
	public static final String MERCHANTS_KEY_CONTENT = "content";
	public static final String MERCHANTS_KEY_AD = "address";
	public static final String[] MERCHANTS_KEYS = {
		MERCHANTS_KEY_ID,
		MERCHANTS_KEY_INTRODUCE,
		MERCHANTS_KEY_IMG,
		MERCHANTS_KEY_TITLE,
		MERCHANTS_KEY_CONTENT,
		MERCHANTS_KEY_AD
	};
	
	public static final String DATABASE_TABLE_GROUPMSG = "tb_groupmsg";
	public static final String MSG_KEY_ROWID = "id";
	public static final String MSG_KEY_FROM = "fromid";
	public static final String MSG_KEY_USERNAME = "username";
	public static final String MSG_KEY_USERTYPE = "usertype";
	public static final String MSG_KEY_SENDHEADADDRESS = "sendheadAddress";
	public static final String MSG_KEY_TO = "toid";
	public static final String MSG_KEY_TYPE = "type";
	public static final String MSG_KEY_TEXT = "text";
	public static final String MSG_KEY_LAT = "latitude";
	public static final String MSG_KEY_LON = "longitude";
	public static final String MSG_KEY_FACEGROUP = "facegroup";
	public static final String MSG_KEY_FACEID = "faceid";
	public static final String MSG_KEY_FACEDATA = "imagedata";
	public static final String MSG_KEY_DURATION = "duration";
	public static final String MSG_KEY_LINKER = "linker";
	public static final String MSG_KEY_DATE = "date";
	public static final String MSG_KEY_READ = "read";
	public static final String MSG_KEY_URL = "maximageurl";
	public static final String MSG_KEY_GROUPNAME = "groupname";
	public static final String MSG_KEY_IMAGEWIDTH = "imagewidth";
	public static final String MSG_KEY_IMAGEHIGH = "imagehigh";
	public static final String MSG_KEY_LOCALVIDEOPATH = "localvideopath";
	public static final String MSG_KEY_GROUPTID = "tid";
	public static final String MSG_KEY_GROUPHEAD = "grouphead";
	public static final String MSG_KEY_IMAGEPATH = "imagepath";
	
	private static final String DATABASE_TABLE_MSG = "tb_msg";
	public static final String MSG_KEY_BUSINESS_TITLE = "title";
	public static final String MSG_KEY_BUSINESS_DETAILURL = "detailurl";
	public static final String MSG_KEY_BUSINESS_IMG = "imageurl";
	public static final String MSG_KEY_ISBURN = "burn";
	public static final String MSG_KEY_ISABRUPT = "abrupt";
	public static final String MSG_BURN = "1";
	
	public static final String DATABASE_TABLE_UNRECEIPT = "tb_unreceipt";
	public static final String UNRECEIPT_HINO = "hino";
	public static final String UNRECEIPT_MSGID = "msgid";
	
	private static final String DATABASE_TABLE_UNREADED = "tb_unreaded";
	public static final String UNREADED_KEY_ID = USER_KEY_HINO;
	public static final String UNREADED_KEY_TYPE = "type";
	public static final String UNREADED_KEY_NUM = "num";
	public static final String[] UNREADED_KEYS = { UNREADED_KEY_ID, UNREADED_KEY_TYPE, UNREADED_KEY_NUM };
	
	private static final String DATABASE_TABLE_VOICE = "tb_voice";
	public static final String VOICE_KEY_ID = "id";
	public static final String VOICE_KEY_VALUE = "value";
	public static final String[] VOICE_KEYS = { VOICE_KEY_ID, VOICE_KEY_VALUE };
	
	private static final String DATABASE_TABLE_REMIND = "tb_remind";
	public static final String REMIND_KEY_REMIND_ID = "commentid";
	public static final String REMIND_KEY_FROMUSER_ID = MSG_KEY_FROM;
	public static final String REMIND_KEY_FROMUSER_TYPE = "fromtype";
	public static final String REMIND_KEY_FROMUSER_TEXT = "fromtext";
	public static final String REMIND_KEY_FROMUSER_VOICEID = "fromvoiceid";
	public static final String REMIND_KEY_FROMUSER_DURATION = "fromduration";
	public static final String REMIND_KEY_FROMUSER_VOICETYPE = "fromvoicetype";
	public static final String REMIND_KEY_TOUSER_ID = MSG_KEY_TO;
	public static final String REMIND_KEY_TOUSER_NAME = "tousername";
	public static final String REMIND_KEY_TOUSER_TYPE = "totype";
	public static final String REMIND_KEY_TOUSER_TEXT = "totext";
	public static final String REMIND_KEY_TOUSER_VOICEID = "tovoiceid";
	public static final String REMIND_KEY_TOUSER_DURATION = "toduration";
	public static final String REMIND_KEY_TOUSER_VOICETYPE = "tovoicetype";
	public static final String REMIND_KEY_APPEAL_PHOTO = "appeal_photo";
	public static final String REMIND_KEY_APPEAL_CONTENT = "appeal_content";
	public static final String REMIND_KEY_APPEAL_TYPE = "appealtype";
	public static final String REMIND_KEY_REMIND_TYPE = "remind_type";
	public static final String REMIND_KEY_DATE = "date";
	public static final String REMIND_KEY_READED = "readed";
	public static final String REMIND_KEY_APPEAL_ID = "appealid";
	
	public static final String[] REMIND_KEYS = {
		REMIND_KEY_REMIND_ID,
		REMIND_KEY_FROMUSER_ID,
		REMIND_KEY_FROMUSER_TYPE,
		REMIND_KEY_FROMUSER_TEXT,
		REMIND_KEY_FROMUSER_VOICEID,
		REMIND_KEY_FROMUSER_DURATION,
		REMIND_KEY_FROMUSER_VOICETYPE,
		REMIND_KEY_TOUSER_ID,
		REMIND_KEY_TOUSER_TYPE,
		REMIND_KEY_TOUSER_NAME,
		REMIND_KEY_TOUSER_TEXT,
		REMIND_KEY_TOUSER_VOICEID,
		REMIND_KEY_TOUSER_DURATION,
		REMIND_KEY_TOUSER_VOICETYPE,
		REMIND_KEY_DATE,
		REMIND_KEY_READED,
		REMIND_KEY_APPEAL_PHOTO,
		REMIND_KEY_APPEAL_CONTENT,
		REMIND_KEY_APPEAL_TYPE,
		REMIND_KEY_REMIND_TYPE,
		REMIND_KEY_APPEAL_ID
	};
	
	private static final String DATABASE_TABLE_PRAISE = "tb_praise";
	public static final String PRAISE_KEY_PRAISE_ID =  "praiseid";
	public static final String PRAISE_KEY_APPEAL_ID =  "appealid";
	public static final String PRAISE_KEY_FROMUSER_ID =  "fromid";
	public static final String PRAISE_KEY_FROMUSER_NAME =  "fromname";
	public static final String PRAISE_KEY_APPEAL_TEXT =  "appealtext";
	public static final String PRAISE_KEY_APPEAL_PHOTO = "appealphoto";
	public static final String PRAISE_KEY_FROMUSER_HEAD =  "fromhead";
	public static final String PRAISE_KEY_APPEAL_VOICEID =  "appealvoiceid";
	public static final String PRAISE_KEY_APPEAL_DURATION =  "appealduration";
	public static final String PRAISE_KEY_TOUSER_ID =  "toid";
	public static final String PRAISE_KEY_TOUSER_NAME =  "toname";
	public static final String PRAISE_KEY_DATE =  "date";
	public static final String PRAISE_KEY_READED =  "readed";
	public static final String PRAISE_KEY_APPEAL_TYPE =  "applealtype";
	public static final String PRAISE_KEY_TYPE =  "type";
	
	public static final String[] PRAISE_KEYS = {
		PRAISE_KEY_PRAISE_ID,
		PRAISE_KEY_FROMUSER_ID,
		PRAISE_KEY_FROMUSER_NAME,
		PRAISE_KEY_APPEAL_TEXT,
		PRAISE_KEY_FROMUSER_HEAD,
		PRAISE_KEY_APPEAL_VOICEID,
		PRAISE_KEY_APPEAL_DURATION,
		PRAISE_KEY_TOUSER_ID,
		PRAISE_KEY_TOUSER_NAME,
		PRAISE_KEY_DATE,
		PRAISE_KEY_APPEAL_TYPE,
		PRAISE_KEY_APPEAL_ID,
		PRAISE_KEY_READED,
		PRAISE_KEY_APPEAL_PHOTO,
		PRAISE_KEY_TYPE
	};
	
	private static final String DATABASE_TABLE_SETTING = "tb_setting";
	public static final String SETTING_KEY_ID = "id";
	public static final String SETTING_KEY_EARPHONE_MODE = "earphone_mode";
	public static final String SETTING_KEY_SOUND_PROMPT = "sound_prompt";
	public static final String SETTING_KEY_SHAKE_PROMPT = "shake_prompt";
	public static final String SETTING_KEY_BLACKLIST_VERSION = "blacklist_version";
	public static final String[] SETTING_KEYS = {
		SETTING_KEY_ID,
		SETTING_KEY_EARPHONE_MODE,
		SETTING_KEY_SOUND_PROMPT,
		SETTING_KEY_SHAKE_PROMPT,
		SETTING_KEY_BLACKLIST_VERSION
	};
	
	private static final String DATABASE_TABLE_BLACKLIST = "tb_blacklist";
	public static final String BLACKLIST_USER_KEY_OWNERID = "ownerid";
	public static final String BLACKLIST_USER_KEY_ID = "hino";
	public static final String BLACKLIST_USER_KEY_NAME = "username";
	public static final String BLACKLIST_USER_KEY_AVATAR = "head";
	public static final String BLACKLIST_USER_KEY_TIME = "blacktime";
	public static final String BLACKLIST_USER_KEY_AGE = "age";
	public static final String BLACKLIST_USER_KEY_PROVINCE = "province";
	public static final String BLACKLIST_USER_KEY_CITY = "city";
	public static final String BLACKLIST_USER_KEY_CAREER = "career";
	public static final String BLACKLIST_USER_KEY_SEX = "sex";
	public static final String BLACKLIST_USER_KEY_VIPTIME = "viptime";
	public static final String[] BLACKLIST_USER_KEYS = { 
		BLACKLIST_USER_KEY_ID,
		BLACKLIST_USER_KEY_OWNERID, 
		BLACKLIST_USER_KEY_NAME, 
		BLACKLIST_USER_KEY_AVATAR,
		BLACKLIST_USER_KEY_TIME,
		BLACKLIST_USER_KEY_AGE,
		BLACKLIST_USER_KEY_PROVINCE,
		BLACKLIST_USER_KEY_CITY,
		BLACKLIST_USER_KEY_CAREER,
		BLACKLIST_USER_KEY_SEX,
		BLACKLIST_USER_KEY_VIPTIME
	};
	
	public static final String DATABASE_TABLE_NEAR_PERSON = "nearperson";
	public static final String NEAR_PERSON_KEY_HINO = USER_KEY_HINO;
	public static final String NEAR_PERSON_KEY_USERNAME = USER_KEY_NAME;
	public static final String NEAR_PERSON_KEY_AGE = USER_KEY_AGE;
	public static final String NEAR_PERSON_KEY_HEAD = "head";
	public static final String NEAR_PERSON_KEY_SIGNATURE = USER_KEY_SIGNATURE;
	public static final String NEAR_PERSON_KEY_SEX = USER_KEY_SEX;
	public static final String NEAR_PERSON_KEY_TIME = "time";
	public static final String NEAR_PERSON_KEY_DISTANCE = USER_KEY_DISTANCE;
	public static final String NEAR_PERSON_KEY_VIPTIME = USER_KEY_VIPTIME;
	
	private static final String[] NEAR_PERSON_KEY = { 
		NEAR_PERSON_KEY_HINO,
		NEAR_PERSON_KEY_AGE,
		NEAR_PERSON_KEY_SIGNATURE,
		NEAR_PERSON_KEY_SEX,
		NEAR_PERSON_KEY_USERNAME,
		NEAR_PERSON_KEY_HEAD,
		NEAR_PERSON_KEY_TIME,
		NEAR_PERSON_KEY_DISTANCE,
		NEAR_PERSON_KEY_VIPTIME
	};
	
	public static final String DATABASE_TABLE_FOCUS = "tb_focus";
	public static final String DATABASE_TABLE_FANS = "tb_fans";
	
	public static final String DATABASE_TABLE_NEAR_LIST = "nearlist";
	public static final String NEAR_LIST_KEY_APPEALID = "appealid";
	public static final String NEAR_LIST_KEY_HINO = USER_KEY_HINO;
	public static final String NEAR_LIST_KEY_USERNAME = USER_KEY_NAME;
	public static final String NEAR_LIST_KEY_HEAD = "head";
	public static final String NEAR_LIST_KEY_APPEALCONTENT = "appealcontent";
	public static final String NEAR_LIST_KEY_APPEALTIME = "appealtime";
	public static final String NEAR_LIST_KEY_DURATION = "duration";
	public static final String NEAR_LIST_KEY_LOCATION = "location";
	public static final String NEAR_LIST_KEY_TYPE = "type";
	public static final String NEAR_LIST_KEY_COMMENTNUM = "commentnum";
	public static final String NEAR_LIST_KEY_BELONG = "belong";
	public static final String NEAR_LIST_KEY_PRAISETYPE = "praisetype";
	public static final String NEAR_LIST_KEY_SUPERTYPE = "supertype";
	public static final String NEAR_LIST_KEY_PRAISE = "praise";
	public static final String NEAR_LIST_KEY_TREADTYPE = "treadtype";
	public static final String NEAR_LIST_KEY_TREAD = "tread";
	public static final String NEAR_LIST_KEY_URLS = "urls";
	public static final String NEAR_LIST_KEY_VIPTIME = "viptime";
	public static final String NEAR_LIST_KEY_LIVESTATUS = "livestatus";
	public static final String NEAR_LIST_KEY_USERTYPE = USER_KEY_USERTYPE;
	public static final String NEAR_LIST_KEY_TOPICID = "topicid";
	public static final String NEAR_LIST_KEY_TOPIC = "topic";
	public static final String NEAR_LIST_KEY_TIPNUM = "totaltipnum";
	public static final String NEAR_LIST_KEY_TIPUSER = "totaltipuser";
	public static final String NEAR_LIST_KEY_TIPUSERS = "tipusers";
	public static final String NEAR_LIST_KEY_ISVERIFY = "isverify";
	
	private static final String[] NEAR_LIST_KEY = { 
		NEAR_LIST_KEY_APPEALID,
		NEAR_LIST_KEY_HINO, 
		NEAR_LIST_KEY_USERNAME,
		NEAR_LIST_KEY_HEAD,
		NEAR_LIST_KEY_APPEALCONTENT, 
		NEAR_LIST_KEY_APPEALTIME, 
		NEAR_LIST_KEY_DURATION, 
		NEAR_LIST_KEY_LOCATION, 
		NEAR_LIST_KEY_TYPE,
		NEAR_LIST_KEY_COMMENTNUM, 
		NEAR_LIST_KEY_BELONG, 
		NEAR_LIST_KEY_PRAISETYPE, 
		NEAR_LIST_KEY_PRAISE,
		NEAR_LIST_KEY_TREADTYPE, 
		NEAR_LIST_KEY_TREAD, 
		NEAR_LIST_KEY_URLS,
		NEAR_LIST_KEY_SUPERTYPE,
		NEAR_LIST_KEY_USERTYPE,
		NEAR_LIST_KEY_TOPICID,
		NEAR_LIST_KEY_TOPIC,
		NEAR_LIST_KEY_VIPTIME,
		NEAR_LIST_KEY_LIVESTATUS,
		NEAR_LIST_KEY_TIPNUM,
		NEAR_LIST_KEY_TIPUSER,
		NEAR_LIST_KEY_TIPUSERS,
		NEAR_LIST_KEY_ISVERIFY
	};
	
	public static final String DATABASE_TABLE_ATTENTION_LIST = "attentionlist";
	private static final String[] ATTENTION_NEAR_LIST_KEY = { 
		NEAR_LIST_KEY_APPEALID,
		NEAR_LIST_KEY_HINO, 
		NEAR_LIST_KEY_USERNAME,
		NEAR_LIST_KEY_HEAD,
		NEAR_LIST_KEY_APPEALCONTENT, 
		NEAR_LIST_KEY_APPEALTIME, 
		NEAR_LIST_KEY_DURATION, 
		NEAR_LIST_KEY_LOCATION, 
		NEAR_LIST_KEY_TYPE,
		NEAR_LIST_KEY_COMMENTNUM, 
		NEAR_LIST_KEY_BELONG, 
		NEAR_LIST_KEY_PRAISETYPE, 
		NEAR_LIST_KEY_PRAISE,
		NEAR_LIST_KEY_TREADTYPE, 
		NEAR_LIST_KEY_TREAD, 
		NEAR_LIST_KEY_URLS,
		NEAR_LIST_KEY_SUPERTYPE,
		NEAR_LIST_KEY_USERTYPE,
		NEAR_LIST_KEY_TOPICID,
		NEAR_LIST_KEY_TOPIC,
		NEAR_LIST_KEY_TIPNUM,
		NEAR_LIST_KEY_TIPUSER,
		NEAR_LIST_KEY_TIPUSERS
	};
	
	public static final String DATABASE_TABLE_NEAR_BEST = "nearbest";
	public static final String DATABASE_TABLE_BESTHINO = "besthino";
	public static final String DATABASE_TABLE_AVATARANDNICKNAME = "avatarandnickname";
	public static final String AVATARANDNICKNAME_ID = "avatar_id";
	public static final String AVATA_URL = "avatar_name";
	public static final String NICKNAME = "nickname";
	public static final String BESTHINO_HEAD_KEY = "head";
	public static final String[] AVATARS_KEYS = {AVATARANDNICKNAME_ID, AVATA_URL, NICKNAME};
	
	public static final int COMMON_TYPE = 0;
	public static final int BUSINESS_TYPE = 1;
	public static final int GROUP_TYPE = 2;
	public static final int PRAISE_TYPE = 3;
	public static final int GROUPSTATE_TYPE =4;
	public static final String IMAGE_TYPE = "image";
	public static final String PHOTO_TYPE = "photo";
	public static final String VIDEO_TYPE = "video";
	public static final String VOICE_TYPE = "audio";
	public static final String LOCATION_TYPE = "location";
	public static final String FACE_TYPE = "face";
	public static final String EXTRA_FACE = "extraface";
	public static final String TEXT_TYPE = "text";
	public static final String REMIND_TYPE_COMMENT = "comment";
	public static final String REMIND_TYPE_REPLY = "reply";
	public static final String MSG_KEY_SIBO = "sibo";
	public static final String DESTROY="destroy";
	public static final String MSG_KEY_NEWMEM="newmem";
	public static final String MSG_KEY_INVITE="invite";
	public static final String MSG_DELAY="delay";
	public static final String TEXT_IMG_TYPE= "text_image";
	public static final String AUDIO_IMG_TYPE = "audioimage";
	public static final String TIP_TYPE = "tip";
	private static final String DATABASE_TABLE_TIP = "tb_tip";
	public static final String GIFT_TYPE = "gift";
	public static final String REPORT = "report";
	public static final String GAME_WHEEL_TYPE = "game_wheel";
	
	public static final String UNREAD_GROUPSTATE = "groupstate";
	public static final String UNREAD_PRAISE = "praise";
	public static final String UNREAD_REPLY = "reply";
	
	public static final String DATABASE_TABLE_REMARKS = "remarks";
	public static final String REMARK_ID = "remark_id"; 
	public static final String REMARK_NAME = "remark_name";
	public static final String[] REMARKS_KEYS = {REMARK_ID,REMARK_NAME};

	public static final String PRODUCT_ID = "product_id";
	public static final String PRODUCT_NAME = "product_name";
	public static final String PRODUCT_NEWPRICE = "product_newprice";
	public static final String PRODUCT_IMAGE = "product_image";
	public static final String PRODUCT_SUM = "product_sum";
	public static final String PRODUCT_REMAINDER = "product_remainder";
	public static final String PRODUCT_DATE = "product_date";
	public static final String PRODCT_TYPE = "product_type";
	public static final String PRODCT_DESC = "product_desc";

	public static final String[] SHOPPINGCART_USER_KEYS = { PRODUCT_ID,
			PRODUCT_NAME, PRODUCT_NEWPRICE, PRODUCT_IMAGE, PRODUCT_SUM,
			PRODUCT_REMAINDER, PRODUCT_DATE, PRODCT_TYPE };
	
	public static final String DATABASE_TABLE_GROUPSTATE = "tb_groupstate";
	public static final String GROUP_KEY_STATEID = "groupstateid";
	public static final String GROUP_KEY_NAME = "groupname";
	public static final String GROUP_KEY_ID = "groupid";
	public static final String GROUP_KEY_HEAD = "grouphead";
	public static final String GROUP_KEY_APPLY = "groupapply"; 
	public static final String GROUP_KEY_VERIFY = "groupverify";
	public static final String GROUP_KEY_USERID = "groupuserid";
	public static final String GROUP_KEY_USERNAME = "groupusername";
	public static final String GROUP_KEY_USERHEAD = "groupuserhead";
	public static final String GROUP_KEY_DATE = "groupdate";
	public static final String GROUP_KEY_STATEVALUE = "groupstatevalue";
	public static final String GROUP_KEY_GROUPDES = "groupdes";
	public static final String GROUP_KEY_GROUPMAXMEMS = "maxmems";
	public static final String GROUP_KEY_GROUPMEMNUM = "memnum";
	public static final String[] GROUPSTATE_KEYS = {
		GROUP_KEY_STATEID, 
		GROUP_KEY_NAME,
		GROUP_KEY_ID,
		GROUP_KEY_HEAD, 
		GROUP_KEY_APPLY,
		GROUP_KEY_VERIFY,
		GROUP_KEY_USERID,
		GROUP_KEY_USERNAME,
		GROUP_KEY_USERHEAD,
		GROUP_KEY_DATE,
		GROUP_KEY_STATEVALUE,
		GROUP_KEY_GROUPDES,
		GROUP_KEY_GROUPMAXMEMS,
		GROUP_KEY_GROUPMEMNUM
	};
	
	public static final String DATABASE_TABLE_TOPICALL = "tb_topicall";
	public static final String TOPIC_KEY_ID = "id";
	public static final String TOPIC_KEY_NAME = "name";
	public static final String TOPIC_KEY_IMGURL = "imgurl";
	public static final String TOPIC_KEY_COLOR = "color";
	public static final String TOPIC_KEY_RELATENUM = "relatenum"; 
	public static final String TOPIC_KEY_DATE = "date";
	public static final String[] TOPIC_KEYS = {
		TOPIC_KEY_ID,
		TOPIC_KEY_NAME,
		TOPIC_KEY_IMGURL,
		TOPIC_KEY_COLOR,
		TOPIC_KEY_RELATENUM,
		TOPIC_KEY_DATE
	};
	
	
	public static final String TABLE_GROUP_INFO = "tb_group_info";
	public static final String TABLE_GROUP_INFO_MEMBER = "tb_group_info_member";
	public static final String GROUP_INFO_GROUPHEAD = "grouphead";
	public static final String GROUP_INFO_GROUPID = "groupid";
	public static final String GROUP_INFO_GROUPTID ="tid";
	public static final String GROUP_INFO_GROUPNAME = "groupname";
	public static final String GROUP_INFO_GROUPDES = "groupdes";
	public static final String GROUP_INFO_GROUPBACK = "groupback";
	public static final String GROUP_INFO_GROUPTYPE = "grouptype";
	public static final String GROUP_INFO_GROUPTYPE_ID = "grouptypeid";
	public static final String GROUP_INFO_MAXMENS = "maxmems";
	public static final String GROUP_INFO_MEMUM = "memnum";
	public static final String GROUP_INFO_ISOPEN = "isopen";
	public static final String GROUP_INFO_ISPUSH = "ispush";
	public static final String GROUP_INFO_ISSHIELD = "isshield";
	public static final String GROUP_INFO_DATE = "date";
	public static final String GROUP_INFO_MANAGER_HEADURL = "manager_headurl";
	public static final String GROUP_INFO_MANAGER_HINO = "manager_hino";
	public static final String GROUP_INFO_MANAGER_NICK = "manager_nick";
	
	public static final String GROUP_INFO_MEMBER_HEADURL = "headurl";
	public static final String GROUP_INFO_MEMBER_HINO = "hino";
	public static final String GROUP_INFO_MEMBER_NICK = "nick";
	public static final String GROUP_INFO_MEMBER_GROUPID = "groupid";
	
	public static final String[] GROUP_INFO_MEMBER_FIELDS = {
		GROUP_INFO_MEMBER_HEADURL,
		GROUP_INFO_MEMBER_HINO,
		GROUP_INFO_MEMBER_NICK,
		GROUP_INFO_MEMBER_GROUPID
	};
	
	public static final String[] GROUP_INFO_FIELDS = {
		GROUP_INFO_GROUPID,
		GROUP_INFO_GROUPTID,
		GROUP_INFO_GROUPHEAD,
		GROUP_INFO_GROUPNAME,
		GROUP_INFO_GROUPDES,
		GROUP_INFO_GROUPBACK,
		GROUP_INFO_GROUPTYPE,
		GROUP_INFO_GROUPTYPE_ID,
		GROUP_INFO_ISOPEN,
		GROUP_INFO_ISPUSH,
		GROUP_INFO_ISSHIELD,
		GROUP_INFO_MAXMENS,
		GROUP_INFO_MEMUM,
		GROUP_INFO_DATE,
		GROUP_INFO_MANAGER_HEADURL,
		GROUP_INFO_MANAGER_HINO,
		GROUP_INFO_MANAGER_NICK
	};
	
	
	private static Map<String, Bundle> avatars = null;
	private static Map<String, Bundle> merchants = null;
	private static Map<String, String> voices = null;
	private static Map<String, Bundle> photos = null;
	private static Bundle myPhotos = null;
	private static Map<Integer, Bundle> unReadMsg = null;
	private static int allunReadBusinessMsgNum = 0;
	
	private static String lastRemindTime = "";
	
	private static String lastPraiseTime = ""; 
	
	private static String lastGroupStateTime = "";
	
	private static String lastBusinessTime = "";
	
	private static String lastBusinessMsg = "";
	
	private static boolean existRemind = false;
	
	public DatabaseHelper mDbHelper;
	public SQLiteDatabase mDb;
	
	private static Context mCtx = null;

	public static void init(Context ctx) {
		mCtx = ctx;
	}

	public DatabaseUtil open() throws SQLException {
		// 各线程各建 helper：同一时刻只打开一个，新库的建表只做一次
		synchronized (DatabaseUtil.class) {
			mDbHelper = new DatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();
		}
		return this;
	}
	
	public SQLiteDatabase open(boolean writable) throws SQLException {
		synchronized (DatabaseUtil.class) {
			if (mDbHelper == null) {
				mDbHelper = new DatabaseHelper(mCtx);
			}
			return writable ? mDbHelper.getWritableDatabase() : mDbHelper.getReadableDatabase();
		}
	}

	public void close() {
		mDbHelper.close();
	}
	
	public void updateContactGroupid(List<String> ids, List<String> tids) {
		mDb.execSQL("delete from "+DATABASE_TABLE_GROUPLISTS);
		for (String id : ids) {
			if (id != null) {
				insertContactGroupid(id, tids.get(ids.indexOf(id)));
			}
		}
	}

	public synchronized void insertContactGroupid(String id, String tid) {
		ContentValues args = new ContentValues();
		args.put(GROUP_INFO_GROUPID, id);
		args.put(MSG_KEY_GROUPTID, tid);
		mDb.insert(DATABASE_TABLE_GROUPLISTS, null, args);
	}
	
	public void clearContactGroupid() {
		mDb.execSQL("delete from "+DATABASE_TABLE_GROUPLISTS);
	}

	public synchronized void deleteContactGroupid(String id) {
		mDb.delete(DATABASE_TABLE_GROUPLISTS, GROUP_INFO_GROUPID + "=?", new String[] { id });
	}

	public ArrayList<Bundle> getContactGroups() {
		List<String> lists = new ArrayList<String>();
		Cursor cursor = mDb.query(true, DATABASE_TABLE_GROUPLISTS, new String[] { GROUP_INFO_GROUPID, MSG_KEY_GROUPTID }, null, null, null, null, null, null);
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				if (cursor.getString(0) != null) {
					lists.add(cursor.getString(0));
				}
			}
			cursor.close();
		}
		ArrayList<Bundle> groups = new ArrayList<Bundle>();
		GroupInfo group;
		for (String id : lists) {
			Bundle bundle = new Bundle();
			group = queryGroupInfo(id);
			if (group != null) {
				bundle.putString("head", group.getGrouphead());
				bundle.putString("id", group.getGroupid());
				bundle.putString("tid", group.getTid());
				bundle.putString("name", group.getGroupname());
				bundle.putString("des", group.getGroupdes());
				bundle.putString("maxmems", group.getMaxmems());
				bundle.putString("memnum", group.getMemnum());
			}
			groups.add(bundle);
		}
		return groups;
	}
	
	
	
	
	public  Bundle getFirstGroupState() {

		Cursor cursor = mDb.query(
				true, 
				DATABASE_TABLE_GROUPSTATE, 
				GROUPSTATE_KEYS, 
				null,
				null, 
				null, 
				null, 
				GROUP_KEY_DATE + " DESC", 
				null);
		
		Bundle bundle = null;
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bundle = new Bundle();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					bundle.putString(cursor.getColumnName(i), cursor.getString(i));
				}
			}
			cursor.close();
		}

		return bundle;
	}
	
	public List<Bundle> getGroupStates() {
		List<Bundle> beans = null;

		final Cursor cursor = mDb.query(
				true, 
				DATABASE_TABLE_GROUPSTATE, 
				GROUPSTATE_KEYS, 
				null,
				null, 
				null, 
				null, 
				GROUP_KEY_DATE + " DESC", 
				null);
		if (cursor != null) {
			beans = new ArrayList<Bundle>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				Bundle bundle = new Bundle();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					bundle.putString(cursor.getColumnName(i), cursor.getString(i));
				}
				beans.add(bundle);
			}
			cursor.close();
		}
		return beans;
	}
		
	public synchronized long insertGroupState(Bundle bundle) {
		ContentValues args = new ContentValues();
		for (final String key : GROUPSTATE_KEYS) {
			final String value = bundle.getString(key);
			if (value != null) {
				args.put(key, value);
			}
		}
		return mDb.insert(DATABASE_TABLE_GROUPSTATE, null, args);
	}
		
	public long dltGroupState (String gstateid) {
		if (TextUtils.isEmpty(gstateid)) return 0;
		else {
			final long delStateCount = mDb.delete(DATABASE_TABLE_GROUPSTATE, GROUP_KEY_STATEID + "=?", new String[] { gstateid });
			final Cursor cursor = mDb.query(true, DATABASE_TABLE_GROUPSTATE, GROUPSTATE_KEYS, null, null, null, null, GROUP_KEY_DATE + " DESC", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					lastGroupStateTime = cursor.getString(cursor.getColumnIndex(GROUP_KEY_DATE));
				}
				else {
					lastGroupStateTime = "";
				}
			}
			else {
				lastGroupStateTime = "";
			}
			cursor.close();
			return delStateCount;
		} 
	}
	
	
	public static void setLastRemindTime(String remindTime) {
		lastRemindTime = remindTime;
	}
	
	public static void setLastPraiseTime(String praiseTime) {
		lastPraiseTime = praiseTime;
	}
	
	public static void setlastGroupStateTime(String stateTime) {
		lastGroupStateTime = stateTime;
	}
	
	public List<Bundle> getReminds() {
		List<Bundle> beans = null;

		final Cursor cursor = mDb.query(
				true, 
				DATABASE_TABLE_REMIND, 
				REMIND_KEYS, 
				null,
				null, 
				null, 
				null, 
				REMIND_KEY_DATE + " DESC", 
				null);
		if (cursor != null) {
			beans = new ArrayList<Bundle>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				Bundle bundle = new Bundle();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					bundle.putString(cursor.getColumnName(i), cursor.getString(i));
				}
				beans.add(bundle);
			}
			cursor.close();
		}
		return beans;
	}
	
	public List<Bundle> getPraise() {
		List<Bundle> beans = null;

		final Cursor cursor = mDb.query(
				true,
				DATABASE_TABLE_PRAISE,
				PRAISE_KEYS,
				null,
				null,
				null,
				null,
				PRAISE_KEY_DATE + " DESC",
				null);
		if (cursor != null) {
			beans = new ArrayList<Bundle>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				Bundle bundle = new Bundle();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					bundle.putString(cursor.getColumnName(i), cursor.getString(i));
				}
				beans.add(bundle);
			}
			cursor.close();
		}
		return beans;
	}
	
	public boolean exist_deleted_remind(String appealid) {
		boolean exist = false;
		final Cursor cursor = mDb.query(true, DATABASE_TABLE_REMIND, 
										REMIND_KEYS, null, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				if (TextUtils.equals(cursor.getString(cursor.getColumnIndex(REMIND_KEY_APPEAL_ID)), appealid)) {
					exist = true;
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return exist;
	}
	
	public synchronized long delRemind(String commentid) {
		if (TextUtils.isEmpty(commentid)) return 0;
		else {
			long delCount = mDb.delete(DATABASE_TABLE_REMIND, REMIND_KEY_REMIND_ID + "=?", new String[] { commentid });
			final Cursor cursor = mDb.query(true, DATABASE_TABLE_REMIND, REMIND_KEYS, null, null, null, null, REMIND_KEY_DATE + " DESC", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					lastRemindTime = cursor.getString(cursor.getColumnIndex(REMIND_KEY_DATE));
				}
				else {
					lastRemindTime = "";
				}
			}
			else {
				lastRemindTime = "";
			}
			cursor.close();
			return delCount;
		}
	}
	
	public synchronized long delPraise(String praiseid) {
		if (TextUtils.isEmpty(praiseid)) return 0;
		else {
			long delCount = mDb.delete(DATABASE_TABLE_PRAISE, PRAISE_KEY_PRAISE_ID + "=?", new String[] { praiseid });
			final Cursor cursor = mDb.query(true, DATABASE_TABLE_PRAISE, PRAISE_KEYS, null, null, null, null, PRAISE_KEY_DATE + " DESC", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					lastPraiseTime = cursor.getString(cursor.getColumnIndex(PRAISE_KEY_DATE));
				}
				else {
					lastPraiseTime = "";
				}
			}
			else {
				lastPraiseTime = "";
			}
			cursor.close();
			return delCount;
		}
	}
	
	public long delAppealid (String appealid) {
		if (TextUtils.isEmpty(appealid)) return 0;
		else {
			return mDb.delete(DATABASE_TABLE_REMIND, REMIND_KEY_APPEAL_ID + "=?", new String[] { appealid });
		}
	}
	
	public boolean remind_readed (String appealid){
		boolean readed = false;
		final Cursor cursor = mDb.query(true, DATABASE_TABLE_REMIND, 
								REMIND_KEYS, null, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				if (TextUtils.equals(appealid, cursor.getString(cursor.getColumnIndex(REMIND_KEY_APPEAL_ID))) &&
					TextUtils.equals("1", cursor.getString(cursor.getColumnIndex(REMIND_KEY_READED)))) {
					readed = true;
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return readed;
	}
	
	public long insertPraise(Bundle bundle) {
		ContentValues values = new ContentValues();

		for (String key : PRAISE_KEYS) {
			String value = bundle.getString(key);
			if (value != null) {
				values.put(key, value);
			}
		}

		return mDb.insert(DATABASE_TABLE_PRAISE, null, values);
	}

	public long insertRemind(Bundle bundle) {
		ContentValues values = new ContentValues();

		for (String key : REMIND_KEYS) {
			String value = bundle.getString(key);
			if (value != null) {
				values.put(key, value);
			} else if (TextUtils.equals(key, REMIND_KEY_REMIND_ID) || TextUtils.equals(REMIND_KEY_FROMUSER_ID, key) ||
					   TextUtils.equals(REMIND_KEY_TOUSER_ID, key) || TextUtils.equals(REMIND_KEY_APPEAL_ID, key)) 
					return 0;
		}

		return mDb.insert(DATABASE_TABLE_REMIND, null, values);
	}
	
	private int get_delremind_num (String appealid) {
		int toDelNum = 0;
		final Cursor cursor = mDb.query(true, DATABASE_TABLE_REMIND, REMIND_KEYS, 
					 					null, null, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				if (TextUtils.equals(appealid, cursor.getString(cursor.getColumnIndex(REMIND_KEY_APPEAL_ID)))) {
					toDelNum ++;
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		Log.d("DatabaseUtil", "需要删除" + toDelNum + "个");
		return toDelNum;
	}
	
	public static void remove_one_MsgNum(String hino, int type, String appealid) {
		DatabaseUtil dbUtil = new DatabaseUtil();
		dbUtil.open();
		final int delCount = dbUtil.get_delremind_num(appealid);
		if (TextUtils.isEmpty(hino) || null == unReadMsg) {
			dbUtil.close();
			return;
		}

		if (null != unReadMsg) {
			Bundle bundle = unReadMsg.get(type);

			int num = 0;
			if (null != bundle) {
				// The count may already be cleared (reply list opened), so it stops at 0
				num = Math.max(0, bundle.getInt(hino) - delCount);

				bundle.remove(hino);
				bundle.putInt(hino, num);
				unReadMsg.put(type, bundle);
			}
			
			if (BUSINESS_TYPE == type) {
				allunReadBusinessMsgNum -= delCount;
			}
			
			ContentValues values = new ContentValues();
			values.put(UNREADED_KEY_NUM, num);

			dbUtil.mDb.update(DATABASE_TABLE_UNREADED, values,
					UNREADED_KEY_ID + "=?", new String[] { hino });
			dbUtil.close();
		}
	}
	
	public static void initUnreadMsgUnm() {
		reset();
		allunReadBusinessMsgNum = 0;
		
		DatabaseUtil dbUtil = new DatabaseUtil();
		dbUtil.open();

		Cursor cursor = dbUtil.mDb.query(DATABASE_TABLE_UNREADED,
				UNREADED_KEYS, null, null, null, null, null);
		int msgnum, msgType;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					if (unReadMsg == null) {
						unReadMsg = new HashMap<Integer, Bundle>();

						Bundle commonBundle = new Bundle();
						Bundle businessBundle = new Bundle();
						Bundle groupBundle = new Bundle();
						Bundle praiseBundle = new Bundle();
						Bundle groupStateBundle = new Bundle();
						unReadMsg.put(COMMON_TYPE, commonBundle);
						unReadMsg.put(BUSINESS_TYPE, businessBundle);
						unReadMsg.put(GROUP_TYPE, groupBundle);
						unReadMsg.put(PRAISE_TYPE, praiseBundle);
						unReadMsg.put(GROUPSTATE_TYPE, groupStateBundle);
					}
					if (cursor.getString(0) != null) {
						msgnum = cursor.getInt(cursor
								.getColumnIndex(UNREADED_KEY_NUM));
						msgType = cursor.getInt(cursor
								.getColumnIndex(UNREADED_KEY_TYPE));

						Bundle bundle = unReadMsg.get(msgType);

						if (bundle == null) {
							bundle = new Bundle();
							unReadMsg.put(msgType, bundle);
						}

						bundle.putInt(
								cursor.getString(cursor
										.getColumnIndex(UNREADED_KEY_ID)),
								msgnum);
						
						if (msgType == BUSINESS_TYPE) {
							allunReadBusinessMsgNum += msgnum;
						}
					}
				}
			}
			cursor.close();
		}
	
		existRemind = dbUtil.existReminds();
		cursor = dbUtil.mDb.query(true, DATABASE_TABLE_REMIND, REMIND_KEYS, null, null, null, null, "date DESC", null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				lastRemindTime = cursor.getString(cursor.getColumnIndex("date"));
			cursor.close();
		}
		cursor = dbUtil.mDb.query(true, DATABASE_TABLE_PRAISE, PRAISE_KEYS, null, null, null, null, "date DESC", null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				lastPraiseTime = cursor.getString(cursor.getColumnIndex("date"));
			cursor.close();
		} 
		cursor = dbUtil.mDb.query(true, DATABASE_TABLE_GROUPSTATE, GROUPSTATE_KEYS, null, null, null, null, GROUP_KEY_DATE+" DESC", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				lastGroupStateTime = cursor.getString(cursor.getColumnIndex(GROUP_KEY_DATE));
			}
			cursor.close();
		}
		cursor = dbUtil.mDb.query(true, DATABASE_TABLE_BUSINESSLINKER, BUSINESSLINKER_KEYS, null, null, null, null, BUSINESSLINKER_KEY_DATE+" DESC", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				lastBusinessTime = cursor.getString(cursor.getColumnIndex(BUSINESSLINKER_KEY_DATE));
				lastBusinessMsg = cursor.getString(cursor.getColumnIndex(BUSINESSLINKER_KEY_TITLE));
			}
			cursor.close();
		}
		cursor = dbUtil.mDb.query(true, DatabaseUtil.DATABASE_TABLE_CONFIG, DatabaseUtil.CONFIG_KEYS, null, null, null, null, null, null);
		if (cursor != null) {
			cursor.close();
		}
		dbUtil.close();
	}
	
	private boolean existReminds () {
		boolean existRemind = false;
		final Cursor cursor = mDb.query(true, DATABASE_TABLE_REMIND, REMIND_KEYS, null, null, null, null, null, null);
		if (cursor != null) {
			existRemind = cursor.moveToFirst();
			cursor.close();
		}
		return existRemind;
	}
	
	

	public static synchronized void inserBroadcastInfos(List<BroadcastInfo> infos, boolean isBest) {
		if (ArrayUtils.isEmpty(infos)) {
			return;
		}
		
		DatabaseUtil db = new DatabaseUtil();
		SQLiteDatabase sqlDb = db.open(true);
		sqlDb.beginTransaction();
		try {
			for (BroadcastInfo info : infos) {
				ContentValues values = new ContentValues();

				values.put(NEAR_LIST_KEY_APPEALID, info.getAid());
				values.put(NEAR_LIST_KEY_APPEALCONTENT, info.getAppealcontent());
				values.put(NEAR_LIST_KEY_APPEALTIME, info.getAppealtime());
				values.put(NEAR_LIST_KEY_HINO, info.getHino());
				values.put(NEAR_LIST_KEY_COMMENTNUM, info.getCommentnum());
				values.put(NEAR_LIST_KEY_DURATION, info.getDuration());
				values.put(NEAR_LIST_KEY_BELONG, Api.getInstance().getUserName());
				
				BroadcastInfo.Userinfo user = info.getUserinfo();
				if (null != user) {
					values.put(NEAR_LIST_KEY_HEAD, user.getHead());
					values.put(NEAR_LIST_KEY_USERNAME, user.getNickname());
					if (!isBest) {
						values.put(NEAR_LIST_KEY_VIPTIME, user.getVipTime());
						values.put(NEAR_LIST_KEY_LIVESTATUS, user.getLivestatus());
					}
				}
				values.put(NEAR_LIST_KEY_LOCATION, info.getDistance());
				values.put(NEAR_LIST_KEY_PRAISE, info.getPraisenum());
				values.put(NEAR_LIST_KEY_PRAISETYPE, info.getPraise());
				values.put(NEAR_LIST_KEY_SUPERTYPE, info.getSupertype());
				values.put(NEAR_LIST_KEY_TOPIC, info.getTopic());
				values.put(NEAR_LIST_KEY_TOPICID, info.getTopicid());
				values.put(NEAR_LIST_KEY_TYPE, info.getType());
				values.put(NEAR_LIST_KEY_TREAD, info.getTreadnum());
				values.put(NEAR_LIST_KEY_TREADTYPE, info.getTread());
				values.put(NEAR_LIST_KEY_USERTYPE, info.getUsertype());
				
				// Urls are stored as one string, each followed by ";"
				if (!ArrayUtils.isEmpty(info.getUrls())) {
					String urls = "";
					for (String str : info.getUrls()) {
						urls = urls + str + ";";
					}
					if (!TextUtils.isEmpty(urls))
						urls = urls.substring(0, urls.length());
					values.put(NEAR_LIST_KEY_URLS, urls);
				}
				
				// Tip users are stored as one string, each followed by "_T_"
				if (null != info.getTipusers()) {
					String tipusers = "";
					for (BroadcastInfo.TipUser tipUser : info.getTipusers()) {
						tipusers += tipUser.toString() + "_T_";
					}
					values.put(NEAR_LIST_KEY_TIPUSERS, tipusers);
				}
				
				if (isBest) {
					sqlDb.insert(DATABASE_TABLE_ATTENTION_LIST, null, values);
				} else {
					sqlDb.insert(DATABASE_TABLE_NEAR_LIST, null, values);
				}
			}
			sqlDb.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			sqlDb.endTransaction();
			db.close();
		}
		
	}
	
	public static synchronized boolean removeAllNearList(String belong) {
		DatabaseUtil db = new DatabaseUtil();
		try {
			SQLiteDatabase sqlDb = db.open(true);
			sqlDb.execSQL("delete from " + DATABASE_TABLE_NEAR_LIST + " where " + NEAR_LIST_KEY_BELONG + "=?", new Object[] { belong });
			sqlDb.close();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return false;
	}
	
	public static List<BroadcastInfo> findBroadcastInfos(String belong, boolean isBest) {
		List<BroadcastInfo> infos = new ArrayList<BroadcastInfo>();
		
		DatabaseUtil db = new DatabaseUtil();
		try (SQLiteDatabase sqlDb = db.open(false);) {
			Cursor cursor = null;
			if (isBest) {
				cursor = sqlDb.query(DATABASE_TABLE_ATTENTION_LIST, ATTENTION_NEAR_LIST_KEY, NEAR_LIST_KEY_BELONG + "=?", new String[] { belong }, null, null, NEAR_LIST_KEY_APPEALTIME + " desc", null);
			} else {
				if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) { 
					cursor = sqlDb.query(DATABASE_TABLE_NEAR_LIST, NEAR_LIST_KEY, null, null, null, null, NEAR_LIST_KEY_APPEALTIME + " desc", null);
				} else {
					cursor = sqlDb.query(DATABASE_TABLE_NEAR_LIST, NEAR_LIST_KEY, NEAR_LIST_KEY_BELONG + "=?", new String[] { belong }, null, null, NEAR_LIST_KEY_APPEALTIME + " desc", null);
				}
			}

			while (cursor.moveToNext()) {
				BroadcastInfo info = new BroadcastInfo();
				BroadcastInfo.Userinfo user = new BroadcastInfo.Userinfo();
				info.setAid(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_APPEALID)));
				info.setAppealtime(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_APPEALTIME)));
				info.setAppealcontent(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_APPEALCONTENT)));
				info.setHino(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_HINO)));
				info.setCommentnum(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_COMMENTNUM)));
				info.setDuration(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_DURATION)));
				info.setDistance(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_LOCATION)));
				info.setPraisenum(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_PRAISE)));
				info.setPraise(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_PRAISETYPE)));
				info.setSupertype(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_SUPERTYPE)));
				info.setTopic(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_TOPIC)));
				info.setTopicid(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_TOPICID)));
				info.setType(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_TYPE)));
				info.setTreadnum(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_TREAD)));
				info.setTread(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_TREADTYPE)));
				info.setUsertype(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_USERTYPE)));
				
				user.setHead(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_HEAD)));
				user.setNickname(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_USERNAME)));
				if (!isBest) {
					user.setVipTime(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_VIPTIME)));
					user.setLivestatus(cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_LIVESTATUS)));
				}
				
				String str = cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_URLS));
				if (!TextUtils.isEmpty(str)) {
					List<String> list = Arrays.asList(str.split(";"));
					info.setUrls(list);
				}
				
				String tipUsers = cursor.getString(cursor.getColumnIndex(NEAR_LIST_KEY_TIPUSERS));
				if (!TextUtils.isEmpty(tipUsers)) {
					String[] strs = tipUsers.split("_T_");
					int len = strs.length;
					List<BroadcastInfo.TipUser> tipUserList = new ArrayList<BroadcastInfo.TipUser>();
					for (int i = 0; i < len; i++) {
						tipUserList.add(BroadcastInfo.TipUser.getObjFromString(strs[i]));
					}
					info.setTipusers(tipUserList);
				}
				
				info.setUserinfo(user);
				
				infos.add(info);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		
		return infos;
	}
	
	public boolean removeAllPersonList() {
		DatabaseUtil db = null;
		try {
			db = new DatabaseUtil();
			db.open();
			db.clearPersonList();
			db.close();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
			}
		}
		return true;
	}
	
	public void clearPersonList() {
		mDb.execSQL("delete from " + DATABASE_TABLE_NEAR_PERSON);
	}
	
	public boolean isNearPersonEmpty() {
		DatabaseUtil db = null;
		boolean isRet= true;
		try {
			db = new DatabaseUtil();
			db.open();
			isRet = db.checkNearPersonEmpty();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (null != db) {
				db.close();
			}
		}
		return isRet;
	}
	
	public boolean checkNearPersonEmpty() {
		final Cursor cursor = mDb.query(true,
				DATABASE_TABLE_NEAR_PERSON, NEAR_PERSON_KEY, null, null, null,
				null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return false;
			} else {
				cursor.close();
				return true;
			}
		} 
		return true;
	}
	public long insertNearPersonItem(Map<String, Object> map) {
		ContentValues values = new ContentValues();
		
		for (String key : NEAR_PERSON_KEY) {
			String value = (String) map.get(key);
			if (value != null) {
				values.put(key, value);
			}
		}
		
		return mDb.insert(DATABASE_TABLE_NEAR_PERSON, null, values);
	}
	
	public void dltRemarks(String hino) {
		if (TextUtils.isEmpty(hino)) {
			return;
		}
		mDb.delete(DATABASE_TABLE_REMARKS, REMARK_ID + "=?", new String[] { hino });
	}
	
	public void insertOrUpdateRemarks(String hino, String name) {
		if (TextUtils.isEmpty(hino)) {
			return;
		}
		mDb.delete(DATABASE_TABLE_REMARKS, REMARK_ID + "=?", new String[] { hino });
		
		ContentValues values = new ContentValues();
		values.put(REMARK_ID, hino);
		values.put(REMARK_NAME, name);
		mDb.insert(DATABASE_TABLE_REMARKS, null, values);
	}
	
	public void insertOrUpdateAvatars (String id, String img, String name) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		mDb.delete(DATABASE_TABLE_AVATARANDNICKNAME, AVATARANDNICKNAME_ID + "=?", new String[] { id });
		ContentValues values = new ContentValues();
		values.put(AVATARANDNICKNAME_ID, id);
		values.put(AVATA_URL, img);
		values.put(NICKNAME, name);
		mDb.insert(DATABASE_TABLE_AVATARANDNICKNAME, null, values);
	}
	
	public void insertALLReminds(HashMap<String, String> remarks) {
		if (remarks == null || remarks.size() == 0) {
			return;
		}
		Set<Entry<String, String>> entrys = remarks.entrySet();
		Iterator<Entry<String, String>> iterator = entrys.iterator();
		String hino = null;
		String name = null;
		Entry<String, String> entry = null;
		while (iterator.hasNext()) {
			entry = iterator.next();
			hino = entry.getKey().toString();
			name = entry.getValue().toString();
			insertOrUpdateRemarks(hino, name);
		}
	}
	
	public Map<String, String> getAllRemarks() {
		Map<String, String> remarks = new HashMap<String, String>();
		Cursor cursor = mDb.query(true, DATABASE_TABLE_REMARKS, REMARKS_KEYS, null, null, null, null, null, null);
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				remarks.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}
		return remarks.size() == 0 ? null : remarks;
	} 

	public synchronized Map<String, String> getAllAvatarOrNickname(String flag) {
		Map<String, String> remarks = new HashMap<String, String>();
		Cursor cursor = mDb.query(true, DATABASE_TABLE_AVATARANDNICKNAME, AVATARS_KEYS, null, null, null, null, null, null);
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// "0" selects avatars, anything else nicknames
				if (TextUtils.equals("0", flag)) {
					remarks.put(cursor.getString(0), cursor.getString(1));
				}else {
					remarks.put(cursor.getString(0), cursor.getString(2));
				}
			}
			cursor.close();
		}
		return remarks.size() == 0 ? null : remarks;
	} 
	
	public boolean insertPersonList (List<Map<String, Object>> lists) {
		if (lists == null || lists.size() < 0) return false;
		DatabaseUtil personUtil = null;
		try {
			personUtil = new DatabaseUtil();
			personUtil.open();
			for (Map<String, Object> item : lists) {
				personUtil.insertNearPersonItem(item);
			}
			personUtil.close();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if (personUtil != null) {
				personUtil.close();
			}
		}
		return true;
	}

	public List<Map<String, Object>> getNearPerson () {
		DatabaseUtil personUtil = null;
		try {
			personUtil = new DatabaseUtil();
			personUtil.open();
			List<Map<String,Object>> nearPersonset = personUtil.getNearPersonset();
			return nearPersonset;
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			if (null != personUtil) {
				personUtil.close();
			}
		}
		return null;
	}
	
	
	public List<Map<String, Object>> getNearPersonset() {
		List<Map<String, Object>> beans = new ArrayList<Map<String,Object>>();
		
		final Cursor cursor = mDb.query(true, 
				DATABASE_TABLE_NEAR_PERSON, 
				NEAR_PERSON_KEY, 
				null,
				null, 
				null, 
				null, 
				null, 
				null);
		
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				beans.add(map);
			}
			cursor.close();
		}
		return beans;
	}
	
	public static int getUnreadMsgNumById(String hino, int type) {
		if (TextUtils.isEmpty(hino)) {
			return 0;
		}

		int num = 0;

		if (unReadMsg != null) {
			Bundle bundle = unReadMsg.get(type);
			if (bundle == null) {
				bundle = new Bundle();
				unReadMsg.put(type, bundle);
			}
			num = bundle.getInt(hino);

		}

		// Counts above 99 are reported as 100
		if (num > 99) {
			num = 100;
		}

		return num;
	}


	public static void unreadMsgNumAdd(String hino, int type) {
		if (TextUtils.isEmpty(hino)) {
			return;
		}
		
		if (unReadMsg == null) {
			unReadMsg = new HashMap<Integer, Bundle>();
		}

		Bundle bundle = unReadMsg.get(type);

		if (bundle == null) {
			bundle = new Bundle();
			unReadMsg.put(type, bundle);
		}
		boolean isAdd = bundle.containsKey(hino);

		int num = bundle.getInt(hino, 0) + 1;
		
		bundle.putInt(hino, num);
		
		if (BUSINESS_TYPE ==  type) {
			allunReadBusinessMsgNum ++;
		}

		Cursor cursor;
		ContentValues values = new ContentValues();
		values.put(UNREADED_KEY_ID, hino);
		values.put(UNREADED_KEY_TYPE, type);
		values.put(UNREADED_KEY_NUM, bundle.getInt(hino));

		DatabaseUtil dbUtil = new DatabaseUtil();
		dbUtil.open();
		if (isAdd) {
			dbUtil.mDb.update(DATABASE_TABLE_UNREADED, values,
					UNREADED_KEY_ID + "=?", new String[] { hino });
		} else {
			cursor = dbUtil.mDb.query(DATABASE_TABLE_UNREADED, UNREADED_KEYS, null, null, null, null, null);
			boolean hasId = false;
			if (cursor != null) {
				boolean isQueryHino;
				if (cursor.moveToFirst()) {
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						isQueryHino = TextUtils.equals(cursor.getString(cursor.getColumnIndex("hino")), hino);
						if (isQueryHino) {
							hasId = true;
							break;
						}
					}
				}
				cursor.close();
			}
			if (hasId) {
				dbUtil.mDb.delete(DATABASE_TABLE_UNREADED, "hino=?", new String[]{hino});
			}
			dbUtil.mDb.insert(DATABASE_TABLE_UNREADED, null, values);
		}
		dbUtil.close();
	}
	
	
	public static void removeMsgNumById(String hino, int type) { 
		if (TextUtils.isEmpty(hino)) {
			return;
		}
		
		if (null != unReadMsg) {
			Bundle bundle = unReadMsg.get(type);
			if (bundle == null) {
				bundle = new Bundle();
				unReadMsg.put(type, bundle);
			}
			
			if (BUSINESS_TYPE == type) {
				allunReadBusinessMsgNum -= bundle.getInt(hino);
			}
			
			bundle.remove(hino);
			ContentValues values = new ContentValues();
			values.put(UNREADED_KEY_NUM, 0);

			DatabaseUtil dbUtil = new DatabaseUtil();
			dbUtil.open();
			dbUtil.mDb.update(DATABASE_TABLE_UNREADED, values,
					UNREADED_KEY_ID + "=?", new String[] { hino });
			dbUtil.close();
		}
	}

	public static String getLastRemindTime() {
		return lastRemindTime;
	}
	
	public static String getLastPraiseTime() {
		return lastPraiseTime;
	}
	
	public static String getLastGroupStateTime() {
		return lastGroupStateTime;
	}
	
	public Bundle querySetting(String id) {
		Bundle bundle = null;

		Cursor cursor = mDb.query(true, DATABASE_TABLE_SETTING, SETTING_KEYS,
				SETTING_KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				bundle = new Bundle();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					bundle.putString(cursor.getColumnName(i),
							cursor.getString(i));
				}
			}
			cursor.close();
		}

		return bundle;
	}
	
	public boolean updateSetting(String id, String key, String value) {
		boolean success = false;

		Cursor cursor = mDb.rawQuery("select count(1) from "
				+ DATABASE_TABLE_SETTING + " where " + SETTING_KEY_ID
				+ " = ?", new String[] { String.valueOf(id) });

		int count = 0;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		}

		if (count > 0) {
			ContentValues values = new ContentValues();
			values.put(key, value);
			if (mDb.update(DATABASE_TABLE_SETTING, values, SETTING_KEY_ID
					+ "=?", new String[] { id }) > 0) {
				success = true;
			}
		} else {
			ContentValues values = new ContentValues();
			values.put(SETTING_KEY_ID, id);
			values.put(SETTING_KEY_EARPHONE_MODE, "0");
			values.put(SETTING_KEY_SHAKE_PROMPT, "1");
			values.put(SETTING_KEY_SOUND_PROMPT, "1");
			values.put(SETTING_KEY_BLACKLIST_VERSION, "0");
			values.put(key, value);

			if (mDb.insert(DATABASE_TABLE_SETTING, null, values) > 0) {
				success = true;
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		return success;
	}
	
	public List<Bundle> queryBlacklist(String id) {
		List<Bundle> beans = null;

		Cursor cursor = mDb.query(true, DATABASE_TABLE_BLACKLIST,
				BLACKLIST_USER_KEYS, BLACKLIST_USER_KEY_OWNERID + "= ?",
				new String[] { id }, null, null, BLACKLIST_USER_KEY_TIME, null);

		if (cursor != null) {
			beans = new ArrayList<Bundle>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				Bundle bundle = new Bundle();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					bundle.putString(cursor.getColumnName(i), cursor.getString(i));
				}
				beans.add(bundle);
			}
			cursor.close();
		}
		return beans;
	}
	
	public void updateBlacklist(String id, List<ContentValues> values) {
		mDb.delete(DATABASE_TABLE_BLACKLIST, BLACKLIST_USER_KEY_OWNERID + "= ?", new String[] { id });
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				addBacklistUser(id, values.get(i));
			}
		}
	}
	
	public boolean deleteBlacklistUser(String id, String uid) {
		final long num = mDb.delete(DATABASE_TABLE_BLACKLIST, BLACKLIST_USER_KEY_OWNERID + "= ? and " + BLACKLIST_USER_KEY_ID
				+ "= ?", new String[] { id, uid });
		return num > 0;
	}
	
	public boolean addBacklistUser(String id, ContentValues values) {
		values.put(BLACKLIST_USER_KEY_OWNERID, id);
		return mDb.insert(DATABASE_TABLE_BLACKLIST, null, values) > 0;
	}
	
	public static Bundle getPhotos(String type) {
		if (photos == null) {
			photos = new HashMap<String, Bundle>();
		}

		Bundle bundle = photos.get(type);
		if (bundle == null) {
			bundle = new Bundle();
			photos.put(type, bundle);
		}

		return bundle;
	}
	

	public static Bundle getMyPhotos() {
		if (myPhotos == null) {
			myPhotos = new Bundle();
		}
		return myPhotos;
	}

	public static void reset() {
		if (avatars != null) {
			avatars.clear();
		}

		if (merchants != null) {
			merchants.clear();
		}
		
		if (voices != null) {
			voices.clear();
		}

		if (unReadMsg != null) {
			unReadMsg.clear();
		}
		
		if (photos != null) {
			photos.clear();
		}
		
		allunReadBusinessMsgNum = 0;
		existRemind = false;
		lastRemindTime = "";
		lastPraiseTime = "";
		lastGroupStateTime = "";
		lastBusinessTime = "";
		lastBusinessMsg = "";
		
		CihiApp.getInstance().deleteDatabase("webview.db");
		CihiApp.getInstance().deleteDatabase("webviewCache.db");
	}

	public static String getVoice(String id) {
		String value = null;

		if (!StringUtil.isEmpty(id)) {
			if (voices == null) {
				voices = new HashMap<String, String>();
			}

			value = voices.get(id);
			if (value == null) {
				DatabaseUtil dbUtil = new DatabaseUtil();
				dbUtil.open();
				value = dbUtil.queryVoice(id);
				dbUtil.close();

				if (value != null && voices.size() < 30) {
					voices.put(id, value);
				}
			}
		}

		return value;
	}


	public String queryVoice(String id) {
		String value = null;
		if (TextUtils.isEmpty(id))
			return value;
		final Cursor cursor = mDb.query(DATABASE_TABLE_VOICE, VOICE_KEYS,
				VOICE_KEY_ID + "=?", new String[] { id }, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(1);
			}
			cursor.close();
		}
		return value;
	}

	public Map<String, Object> getOwnAppealListset(String hino) {
		List<Map<String, Object>> beans = new ArrayList<Map<String, Object>>();
		final Cursor cursor = mDb.query(true, 
				DATABASE_TABLE_NEAR_LIST, 
				NEAR_LIST_KEY, 
				NEAR_LIST_KEY_BELONG + "=? and " + NEAR_LIST_KEY_HINO + "=?", 
				new String[] { String.valueOf(hino), String.valueOf(hino) }, 
				null, 
				null, 
				NEAR_LIST_KEY_APPEALTIME + " desc", 
				null);
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				beans.add(map);
			}
			cursor.close();
		}
		if (beans.size() == 0) {
			return null;
		}
		return beans.get(0);
	}
	
	public static boolean insertVoice(String id, String value) {
		boolean success = false;
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(value)) {
			return false;
		}
		DatabaseUtil dbUtil = new DatabaseUtil();
		dbUtil.open();
		success = dbUtil.recordVoice(id, value);
		dbUtil.close();

		return success;
	}
	
	public boolean recordVoice(String id, String value) {
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(value))
			return false;
		boolean success = false;
		ContentValues values = new ContentValues();
		values.put(VOICE_KEY_ID, id);
		values.put(VOICE_KEY_VALUE, value);
		if (mDb.insert(DATABASE_TABLE_VOICE, null, values) > 0) {
			success = true;
		}
		return success;
	}
	
	private Bundle getUser(String id) throws SQLException {
		Bundle bundle = null;

		if (id != null && !id.equals("")) {
			Cursor cursor = mDb.query(true, DATABASE_TABLE_USER, USER_KEY,
					USER_KEY_HINO + "=?", new String[] { id }, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					bundle = new Bundle();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						if (cursor.getString(i) != null) {
							bundle.putString(cursor.getColumnName(i),
									cursor.getString(i));
						}
					}
				}
				cursor.close();
			}
		}

		return bundle;
	}
	
	private long createUser(Bundle bundle) {
		String value;
		ContentValues values = new ContentValues();
		boolean isModify = false;
		String pub = null;
		for (String key : USER_KEY) {
			value = bundle.getString(key);
			if (value != null) {
				if (key.equals(USER_KEY_HINO)) {
					Cursor cusor = mDb.query(true, DATABASE_TABLE_USER,
							USER_KEY, USER_KEY_HINO + " = ?", new String[] { value },
							null, null, null, null);
					if (cusor != null && cusor.moveToFirst()) {
						String columnName = cusor.getColumnName(cusor
								.getColumnIndex(USER_KEY_PUBSUB));
						if (columnName != null && !columnName.equals("")
								&& !columnName.equals(bundle.getString(USER_KEY_PUBSUB))) {
							pub = bundle.getString(USER_KEY_PUBSUB);
							isModify = true;
						}else {
							pub = null;
							isModify = true;
						}
						
					}
					cusor.close();
				}

				values.put(key, value);
			} else {
				if (TextUtils.equals(USER_KEY_HINO, key)) {
					return 0;
				}
			}
		}

		long result = 0;
		if (isModify) {
			result = mDb.update(DATABASE_TABLE_USER, values, "hino = ?", new String[]{pub});
		} else {
			result = mDb.insert(DATABASE_TABLE_USER, null, values);
		}
		
		return result;
	}
	
	public List<String> getSearchList(String key) {
		List<String> beans = new ArrayList<String>();
		StringBuffer pubsubBuf = new StringBuffer(USER_KEY_PUBSUB).append(" IN(")
				.append(PUBSUB_CONCERNED).append(",").append(PUBSUB_CONCERN).append(",")
				.append(PUBSUB_EACHOTHER).append(")");
		Cursor cursor = mDb.query(true, DATABASE_TABLE_USER, USER_KEY,
				pubsubBuf.toString(), null, null, null, null, null);
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				boolean isExit = false;
				String hino = "";
				// Matches on the id, the shown name or the name's pinyin
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (TextUtils.equals(USER_KEY_HINO, cursor.getColumnName(i))) {
						hino = cursor.getString(i);
						if (!StringUtil.isEmpty(hino) && hino.indexOf(key) != -1) {
							isExit = true;
							break;
						}
					}
					if (TextUtils.equals(USER_KEY_NAME, cursor.getColumnName(i)) && !StringUtil.isEmpty(cursor.getString(i))) {
						StringBuilder builder = new StringBuilder();
						String name = RemarksUtil.getRemarkName(hino, cursor.getString(i));
						for (int j = 0; j < name.length(); j++) {
							String inchar = Pinyin.toPinyin(name.charAt(j));
							builder.append(inchar);
						}
						String con = builder.toString();
						boolean containPinyin = con.toLowerCase(Locale.CHINA).indexOf(key.toLowerCase(Locale.CHINA)) != -1;
						if (name.indexOf(key) != -1 || containPinyin) {
							isExit = true;
							break;
						}
					}
				}
				if (isExit) {
					beans.add(hino);
				}
			}
			cursor.close();
		}
		return beans;
	}
	
	public static Bundle getUserInfo(String id) {
		Bundle bundle = null;

		if (!TextUtils.isEmpty(id) && UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.NORMAL) {
			if (avatars == null) {
				avatars = new HashMap<String, Bundle>();
			}

			bundle = avatars.get(id);
			if (bundle == null) {
				DatabaseUtil dbUtil = new DatabaseUtil();
				dbUtil.open();
				bundle = dbUtil.getUser(id);
				dbUtil.close();

				if (bundle != null && avatars.size() < 100) {
					avatars.put(id, bundle);
				}
			}
		}

		return bundle;
	}
	
	private boolean updateUser(Bundle bundle) {
		String value;

		boolean success = false;

		String id = bundle.getString(USER_KEY_HINO);

		if (id != null && !id.equals("")) {
			ContentValues values = new ContentValues();

			Bundle saveBundle = getUserInfo(bundle.getString(USER_KEY_HINO));
			if (saveBundle != null) {
				saveBundle.putAll(bundle);
			}

			for (String key : USER_KEY) {
				if (bundle.containsKey(key)) {
					value = bundle.getString(key);
					if (value == null) {
						if (TextUtils.equals(USER_KEY_HINO, key)) {
							return false;
						} else if (TextUtils.equals(USER_KEY_PUBSUB, key)) {
							continue;
						}
					}

					values.put(key, value);
				}
			}

			int c = mDb.update(DATABASE_TABLE_USER, values, USER_KEY_HINO + "=?",
					new String[] { bundle.getString(USER_KEY_HINO) });
			if (c > 0) {
				success = true;
			}
		}

		return success;
	}
	
	public boolean insertOrUpdateUser(Bundle bundle) {
		if (bundle == null) {
			return false;
		}

		String id = bundle.getString(USER_KEY_HINO);
		if (StringUtil.isEmpty(id)) {
			return false;
		}

		boolean success = true;
		Bundle dbundle = getUser(id);
		long ret = createUser(bundle);
		if (ret < 1) {
			String flag = bundle.getString(DatabaseUtil.USER_KEY_PUBSUB);
			if (flag != null && dbundle.getString(DatabaseUtil.USER_KEY_PUBSUB) != null && !flag.equals(dbundle.getString(DatabaseUtil.USER_KEY_PUBSUB))) {
				bundle.putString(DatabaseUtil.USER_KEY_PUBSUB, PUBSUB_EACHOTHER);
			}
			success = updateUser(bundle);
		}

		return success;
	}
	
	public void clearConcern(String pubsub) {
		if (PUBSUB_CONCERN.equals(pubsub)) {
			ContentValues values = new ContentValues();
			values.put(USER_KEY_PUBSUB, (String)null);
			mDb.update(DATABASE_TABLE_USER, values, USER_KEY_PUBSUB + "='" + PUBSUB_CONCERN + "'", null);
			values.put(USER_KEY_PUBSUB, PUBSUB_CONCERNED);
			mDb.update(DATABASE_TABLE_USER, values, USER_KEY_PUBSUB + "='" + PUBSUB_EACHOTHER + "'", null);	
		} else if (PUBSUB_CONCERNED.equals(pubsub)) {
			ContentValues values = new ContentValues();
			values.put(USER_KEY_PUBSUB, (String)null);
			mDb.update(DATABASE_TABLE_USER, values, USER_KEY_PUBSUB + "=" + PUBSUB_CONCERNED, null);
			values.put(USER_KEY_PUBSUB, PUBSUB_CONCERN);
			mDb.update(DATABASE_TABLE_USER, values, USER_KEY_PUBSUB + "=" + PUBSUB_EACHOTHER, null);
		}
		
		if (avatars != null) {
			avatars.clear();
		}
	}
	
	private boolean updateConcern(String id, String pubsub) {
		ContentValues values = new ContentValues();
		values.put(USER_KEY_HINO, id);
		values.put(USER_KEY_PUBSUB, pubsub);
		int c = mDb.update(DATABASE_TABLE_USER, values, USER_KEY_HINO + "=?", new String[] { id });
		return c > 0 ? true : false;
	}
	
	public void delConcern(String id) {
		Bundle bundle = getUserInfo(id);
		if (bundle != null) {
			String pubsub = bundle.getString(USER_KEY_PUBSUB);
			if (pubsub != null) {
				// Only a mutual relation keeps a state; every other one is cleared
				if (TextUtils.equals(PUBSUB_EACHOTHER, pubsub)) {
					pubsub = PUBSUB_CONCERNED;
				} else {
					pubsub = null;
				}
				
				bundle.putString(USER_KEY_PUBSUB, pubsub);
				DatabaseUtil dbUtil = new DatabaseUtil();
				dbUtil.open();
				dbUtil.updateConcern(id, pubsub);
				dbUtil.close();
			}
		}
	}

	public List<User> fetchUsers(ConcernType type) throws SQLException {
		List<User> beans = null;
		StringBuffer pubsubBuf = new StringBuffer(USER_KEY_PUBSUB);
		switch (type) {
		case FOCUSTYPE:
			pubsubBuf.append(">0");
			break;
		case FANTYPE:
			pubsubBuf.append(" IN(").append(PUBSUB_CONCERNED).append(",").append(PUBSUB_EACHOTHER).append(")");
			break;
		case ALLTYPE:
			pubsubBuf.append(" IN(").append(PUBSUB_CONCERNED).append(",").append(PUBSUB_CONCERN).append(",").append(PUBSUB_EACHOTHER).append(")");
			break;
		default:
			break;
		}

		Cursor cursor = mDb.query(true, DATABASE_TABLE_USER, USER_KEY,
				pubsubBuf.toString(), null, null, null, null, null);
		if (cursor != null) {
			beans = new ArrayList<User>();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				Bundle bundle = new Bundle();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (!TextUtils.isEmpty(cursor.getString(i))) {
						bundle.putString(cursor.getColumnName(i), cursor.getString(i));
					}
					
				}
				User user = new User(bundle);
				user.setSortLetters(
						SortUtil.getSortLetter(RemarksUtil.getRemarkName(user.getId(), user.getName())));
				if (!TextUtils.equals(user.getId(), Api.getInstance().getUserName())) {
					beans.add(user);
				}
			}
			cursor.close();
		}
		return beans;
	}
	
	public synchronized void insertOrUpdateUsers(String key, Bundle bundle) {
		if (TextUtils.equals(CONFIG_KEY_CONCERN, key)) {
			clearConcern(PUBSUB_CONCERN);
		} else if (TextUtils.equals(CONFIG_KEY_CONCERNED, key)) {
			clearConcern(PUBSUB_CONCERNED);
		}

		if (bundle == null) {
			return;
		}
		Bundle tmp;
		Set<String> keys = bundle.keySet();
		for (String k : keys) {
			tmp = bundle.getBundle(k);
			insertOrUpdateUser(tmp);
		}
	}
	
	public void clearVoice() {
		mDb.delete(DATABASE_TABLE_VOICE, null, null);
	}
	
	public synchronized GroupInfo queryGroupInfo(String groupId) {
		GroupInfo info = null;
		Cursor cursor = mDb.query(TABLE_GROUP_INFO, null, GROUP_INFO_GROUPID + "=?", new String[] {groupId}, null, null, null);
		if (cursor.moveToNext()) {
			info = new GroupInfo();
			int columnCount = cursor.getColumnCount();
			for (int i = 0; i < columnCount; i++) {
				info.set(cursor.getColumnName(i), cursor.getString(i));
			}
			GroupInfo.Manager manager = new GroupInfo.Manager();
			manager.setHeadurl(cursor.getString(cursor.getColumnIndex(GROUP_INFO_MANAGER_HEADURL)));
			manager.setHino(cursor.getString(cursor.getColumnIndex(GROUP_INFO_MANAGER_HINO)));
			manager.setNick(cursor.getString(cursor.getColumnIndex(GROUP_INFO_MANAGER_NICK)));
			info.setManager(manager);
		}
		cursor.close();
		
		cursor = mDb.rawQuery("select * from "+ TABLE_GROUP_INFO_MEMBER + " where " + GROUP_INFO_MEMBER_GROUPID+ " =?", new String[] {groupId});
		List<GroupInfo.Member> mems = new ArrayList<GroupInfo.Member>();
		while (cursor.moveToNext()) {
			GroupInfo.Member member = new GroupInfo.Member();
			member.setHeadurl(cursor.getString(cursor.getColumnIndex(GROUP_INFO_MEMBER_HEADURL)));
			member.setHino(cursor.getString(cursor.getColumnIndex(GROUP_INFO_MEMBER_HINO)));
			member.setNick(cursor.getString(cursor.getColumnIndex(GROUP_INFO_MEMBER_NICK)));
			mems.add(member);
		}
		cursor.close();
		if (info != null) {
			info.setMembers(mems);
		}
		return info;
	}
	
	public synchronized String getGroupIdByTid(String tid){
		String groupId = "";
		Cursor cursor = mDb.query(TABLE_GROUP_INFO, null, GROUP_INFO_GROUPTID + "=?", new String[] {tid}, null, null, null);
		if (cursor.moveToNext()) {
			groupId = cursor.getString(cursor.getColumnIndex(GROUP_INFO_GROUPID));
		}
		cursor.close();
		return groupId;
	}
	
	public void insertGroupInfo(GroupInfo group) {
		List<GroupInfo.Member> members = group.getMembers();
		GroupInfo.Manager manager = group.getManager();
		ContentValues values = new ContentValues();
		for (String field : GROUP_INFO_FIELDS) {
			Object obj = group.get(field);
			if (obj != null) {
				values.put(field, obj.toString());
			}
		}
		values.put(GROUP_INFO_MANAGER_HEADURL, manager.getHeadurl());
		values.put(GROUP_INFO_MANAGER_HINO, manager.getHino());
		values.put(GROUP_INFO_MANAGER_NICK, manager.getNick());

		mDb.beginTransaction();
		mDb.insert(TABLE_GROUP_INFO, null, values);
		if (members != null) {
			for (GroupInfo.Member member : members) {
				ContentValues cv = new ContentValues();
				cv.put(GROUP_INFO_MEMBER_GROUPID, group.getGroupid());
				cv.put(GROUP_INFO_MEMBER_HEADURL, member.getHeadurl());
				cv.put(GROUP_INFO_MEMBER_NICK, member.getNick());
				cv.put(GROUP_INFO_MEMBER_HINO, member.getHino());
				mDb.insert(TABLE_GROUP_INFO_MEMBER, GROUP_INFO_MEMBER_HINO, cv);
			}
		}
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	
	public void updateGroupInfoNoDelete(String groupid, List<Pair<String, String>> pairs) {
		GroupInfo group = queryGroupInfo(groupid);
		if (pairs != null && pairs.size() > 0) {
			ContentValues values = new ContentValues();
			for (Pair<String, String> pair : pairs) {
				values.put(pair.first, pair.second);
			}
			if (group == null) {
				mDb.insert(TABLE_GROUP_INFO, null, values);
			} else {
				mDb.update(TABLE_GROUP_INFO, values, GROUP_INFO_GROUPID + " = ?",
						new String[] { groupid });
			}
		}
	}
	
	public void updateGroupInfo(GroupInfo group) {
		deleteGroupInfo(group.getGroupid());
		insertGroupInfo(group);
	}

	public void deleteGroupInfo(String groupId) {
		mDb.beginTransaction();
		mDb.delete(TABLE_GROUP_INFO, GROUP_INFO_GROUPID + " = ?", new String[] {groupId});
		mDb.delete(TABLE_GROUP_INFO_MEMBER, GROUP_INFO_MEMBER_GROUPID + "=?",
				new String[] { groupId });
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	
	public void updateGroupInfo(String groupId, Pair<String, String>... keyValues){
		ContentValues values = new ContentValues();
		for (Pair<String, String> pair : keyValues) {
			values.put(pair.first, pair.second);
		}
		mDb.update(TABLE_GROUP_INFO, values, GROUP_INFO_GROUPID + "=?", new String[] {groupId});
	}
	
	public void insertUnReceiptMsg(String hino, String msgid) {
		ContentValues values = new ContentValues();
		values.put(UNRECEIPT_HINO, hino);
		values.put(UNRECEIPT_MSGID, msgid);
		mDb.insert(DATABASE_TABLE_UNRECEIPT, null, values);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, Api.getInstance().getUserName() + DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		
		private static final String CREATE_USER_TABLE = "create table " + DATABASE_TABLE_USER
				+ " (" 
				+ USER_KEY_HINO 			+ " varchar(36) primary key"
				+ ", " + USER_KEY_NAME 		+ " varchar(50)"
				+ ", " + USER_KEY_SEX 		+ " varchar(6)"
				+ ", " + USER_KEY_AGE 		+ " varchar(6)"
				+ ", " + USER_KEY_BIRTHDAY 	+ " varchar(10)"
				+ ", " + USER_KEY_PROVINCE 	+ " varchar(20)"
				+ ", " + USER_KEY_CITY 		+ " varchar(20)"
				+ ", " + USER_KEY_SIGNATURE + " text"
				+ ", " + USER_KEY_CAREER 	+ " varchar(10)"
				+ ", " + USER_KEY_HOBBY 	+ " varchar(500)"
				+ ", " + USER_KEY_DISTANCE 	+ " varchar(100)"
				+ ", " + USER_KEY_CONSTELLATION + " varchar(10)"
				+ ", " + USER_KEY_AVATAR_INIT 	+ " text"
				+ ", " + USER_KEY_AVATAR_HOMEPAGE + " text"
				+ ", " + USER_KEY_VER + " varchar(20)"
				+ ", " + USER_KEY_PUBSUB + " varchar(1)"
				+ ", " + USER_KEY_DATE + " varchar(20)"
				+ ", " + USER_KEY_CHARM_LEVEL + " varchar(20)"
				+ ", " + USER_KEY_USERTYPE + " varchar(1)"
				+ ", " + USER_KEY_ISCONTACT + " varchar(1)"
				+ ", " + USER_KEY_LIVESTATUS + " vachar(20)"
				+ ", " + USER_KEY_LIVEPREVIEWPHOTO + " text" 
				+ ", " + USER_KEY_LIVEPREVIEWURL + " text"
				+ ", " + USER_KEY_CHARM_VALUE + " varchar(20)"
				+ ", " + USER_KEY_VIPTIME + " varchar(20)"
				+ ");";
		private static final String CREATE_UNREADED_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_UNREADED
				+ " ("
				+ UNREADED_KEY_ID
				+ " varchar(20) primary key"
				+ ", "
				+ UNREADED_KEY_TYPE
				+ " int"
				+ ", "
				+ UNREADED_KEY_NUM + " int" + ")";
		private static final String CREATE_NEAR_LIST_TABLE = "create table "
				+ DATABASE_TABLE_NEAR_LIST
				+ " ("
				+ NEAR_LIST_KEY_APPEALID
				+ " varchar(36)"
				+ ", "
				+ NEAR_LIST_KEY_HINO
				+ " varchar(36)"
				+ ", "
				+ NEAR_LIST_KEY_USERNAME
				+ " varchar(50)"
				+ ", "
				+ NEAR_LIST_KEY_HEAD
				+ " varchar(255)"
				+ ", "
				+ NEAR_LIST_KEY_APPEALCONTENT
				+ " text"
				+ ", "
				+ NEAR_LIST_KEY_APPEALTIME
				+ " varchar(30)"
				+ ", "
				+ NEAR_LIST_KEY_DURATION
				+ " varchar(5)"
				+ ", "
				+ NEAR_LIST_KEY_LOCATION
				+ " varchar(16)"
				+ ", "
				+ NEAR_LIST_KEY_TYPE
				+ " varchar(2)"
				+ ", "
				+ NEAR_LIST_KEY_BELONG
				+ " varchar(36)"
				+ ", "
				+ NEAR_LIST_KEY_COMMENTNUM
				+ " varchar(8)"
				+ ", "
				+ NEAR_LIST_KEY_PRAISETYPE
				+ " varchar(1)"
				+ ", "
				+ NEAR_LIST_KEY_SUPERTYPE
				+ " varchar(1)"
				+ ", "
				+ NEAR_LIST_KEY_USERTYPE
				+ " varchar(1)"
				+ ", "
				+ NEAR_LIST_KEY_TOPICID
				+ " text"
				+ ", "
				+ NEAR_LIST_KEY_TOPIC
				+ " text"
				+ ", "
				+ NEAR_LIST_KEY_PRAISE
				+ " varchar(8)"
				+ ", "
				+ NEAR_LIST_KEY_TREADTYPE
				+ " varchar(1)"
				+ ", "
				+ NEAR_LIST_KEY_TREAD
				+ " varchar(8)"
				+ ", "
				+ NEAR_LIST_KEY_URLS
				+ " text"
				+ ", "
				+ NEAR_LIST_KEY_VIPTIME
				+ " varchar(20)"
				+ ", "
				+ NEAR_LIST_KEY_LIVESTATUS
				+ " varchar(2)"
				+ ", "
				+ NEAR_LIST_KEY_TIPNUM
				+ " varchar(4)"
				+ ", "
				+ NEAR_LIST_KEY_TIPUSER
				+ " varchar(6)"
				+ ", "
				+ NEAR_LIST_KEY_TIPUSERS
				+ " text"	
				+ ", "
				+ NEAR_LIST_KEY_ISVERIFY
				+ " varchar(1)"
				+ ");";
		
		private static final String CREATE_SETTING_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_SETTING
				+ " ("
				+ SETTING_KEY_ID
				+ " varchar(36) not null primary key"
				+ ", "
				+ SETTING_KEY_EARPHONE_MODE
				+ " varchar(1)"
				+ ", "
				+ SETTING_KEY_SOUND_PROMPT
				+ " varchar(1)"
				+ ", "
				+ SETTING_KEY_SHAKE_PROMPT
				+ " varchar(1)"
				+ ", "
				+ SETTING_KEY_BLACKLIST_VERSION + " varchar(20)" + ")";
		private static final String CREATE_BLACKLIST_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_BLACKLIST
				+ " ("
				+ BLACKLIST_USER_KEY_ID
				+ " varchar(36) primary key"
				+ ", "
				+ BLACKLIST_USER_KEY_OWNERID
				+ " varchar(36)"
				+ ", "
				+ BLACKLIST_USER_KEY_NAME
				+ " varchar(50)"
				+ ", "
				+ BLACKLIST_USER_KEY_AVATAR
				+ " text"
				+ ", "
				+ BLACKLIST_USER_KEY_TIME
				+ " varchar(20)"
				+ ", "
				+ BLACKLIST_USER_KEY_AGE
				+ " varchar(6)"
				+ ", "
				+ BLACKLIST_USER_KEY_PROVINCE
				+ " varchar(20)"
				+ ", "
				+ BLACKLIST_USER_KEY_CITY
				+ " varchar(20)"
				+ ", "
				+ BLACKLIST_USER_KEY_CAREER
				+ " varchar(20)"
				+ ", "
				+ BLACKLIST_USER_KEY_SEX
				+ " varchar(6)"
				+ ", "
				+ BLACKLIST_USER_KEY_VIPTIME
				+ " varchar(20)"
				+ ");";
		
		private static final String CREATE_VOICE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_VOICE
				+ " ("
				+ VOICE_KEY_ID
				+ " varchar(64)"
				+ ", "
				+ VOICE_KEY_VALUE
				+ " text" + ")";
		private static final String CREATE_NEAR_PERSON_TABLE = "create table "
				+ DATABASE_TABLE_NEAR_PERSON
				+ " ("
				+ NEAR_PERSON_KEY_HINO
				+ " varchar(36)"
				+ ", "
				+ NEAR_PERSON_KEY_AGE
				+ " varchar(6)"
				+ ", "
				+ NEAR_PERSON_KEY_SIGNATURE
				+ " text"
				+ ", "
				+ NEAR_PERSON_KEY_SEX
				+ " varchar(6)"
				+ ", "
				+ NEAR_PERSON_KEY_USERNAME
				+ " varchar(50)"
				+ ", "
				+ NEAR_PERSON_KEY_HEAD
				+ " varchar(255)"
				+ ", "
				+ NEAR_PERSON_KEY_TIME
				+ " varchar(20)"
				+ ", "
				+ NEAR_PERSON_KEY_DISTANCE
				+ " varchar(100)"
				+ ", "
				+ NEAR_PERSON_KEY_VIPTIME
				+ " varchar(20)" 
				+ ");";
		private static final String CREATE_NEAR_BEST_HINO = "create table "
				+ DATABASE_TABLE_BESTHINO
				+ " ("
				+ BESTHINO_HEAD_KEY + " varchar(255)"
				+ ");";
		
		private static final String CREATE_MSG_TABLE = "create table " + DATABASE_TABLE_MSG + " (" + MSG_KEY_ROWID
				+ " varchar(64) not null primary key"
				+ ", " + MSG_KEY_LINKER 	+ " varchar(20)" 
				+ ", " + MSG_KEY_FROM 		+ " varchar(32)"
				+ ", " + MSG_KEY_TO 		+ " varchar(32)"
				+ ", " + MSG_KEY_USERTYPE 	+ " varchar(1)"
				+ ", " + MSG_KEY_USERNAME 	+ " text"
				+ ", " + MSG_KEY_SENDHEADADDRESS + " text"
				+ ", " + MSG_KEY_TYPE 		+ " varchar(10)"
				+ ", " + MSG_KEY_TEXT 		+ " text"
				+ ", " + MSG_KEY_LAT 		+ " text"
				+ ", " + MSG_KEY_LON 		+ " text"
				+ ", " + MSG_KEY_FACEGROUP 	+ " varchar(10)"
				+ ", " + MSG_KEY_FACEID 	+ " varchar(20)"
				+ ", " + MSG_KEY_FACEDATA 	+ " text"
				+ ", " + MSG_KEY_DURATION 	+ " varchar(5)"
				+ ", " + MSG_KEY_DATE 		+ " varchar(32)"
				+ ", " + MSG_KEY_URL + " text"
				+ ", " + MSG_KEY_IMAGEPATH + " text" 
				+ ", " + MSG_KEY_LOCALVIDEOPATH + " text" 
				+ ", " + MSG_KEY_BUSINESS_DETAILURL + " text" 
				+ ", " + MSG_KEY_IMAGEWIDTH + " text"
				+ ", " + MSG_KEY_IMAGEHIGH + " text"
				+ ", " + MSG_KEY_BUSINESS_IMG + " text" 
				+ ", " + MSG_KEY_BUSINESS_TITLE + " text" 
				+ ", " + MSG_KEY_READ + " varchar(1)"
				+ ", " + MSG_KEY_ISBURN + " varchar(1)"
				+ ", " + MSG_KEY_ISABRUPT + " varchar(1)"
				+ ");";


		private static final String CREATE_GROUPMSG_TABLE = "create table " + DATABASE_TABLE_GROUPMSG + " (" + MSG_KEY_ROWID
				+ " varchar(64) not null primary key"
				+ ", " + MSG_KEY_LINKER + " varchar(20)"
				+ ", " + MSG_KEY_FROM + " varchar(32)"
				+ ", " + MSG_KEY_TO + " varchar(32)"
				+ ", " + MSG_KEY_USERNAME + " text"
				+ ", " + MSG_KEY_SENDHEADADDRESS + " text"
				+ ", " + MSG_KEY_TYPE + " varchar(10)"
				+ ", " + MSG_KEY_TEXT + " text"
				+ ", " + MSG_KEY_LAT + " text"
				+ ", " + MSG_KEY_LON + " text"
				+ ", " + MSG_KEY_FACEGROUP + " varchar(10)"
				+ ", " + MSG_KEY_FACEID + " varchar(20)"
				+ ", " + MSG_KEY_FACEDATA + " text"
				+ ", " + MSG_KEY_DURATION + " varchar(5)"
				+ ", " + MSG_KEY_DATE + " varchar(32)"
				+ ", " + MSG_KEY_BUSINESS_TITLE + " text" 
				+ ", " + MSG_KEY_URL + " text" 
				+ ", " + MSG_KEY_GROUPNAME + " text"
				+ ", " + MSG_KEY_IMAGEWIDTH + " text"
				+ ", " + MSG_KEY_IMAGEHIGH + " text"
				+ ", " + MSG_KEY_LOCALVIDEOPATH + " text" 
				+ ", " + MSG_KEY_GROUPTID + " varchar(15)" 
				+ ", " + MSG_KEY_GROUPHEAD + " text" 
				+ ", " + MSG_KEY_IMAGEPATH + " text" 
				+ ", " + MSG_KEY_READ + " varchar(1)"
				+ ");";
		
		private static final String CREATE_LINKER_TABLE = "create table " + DATABASE_TABLE_LINKER + " ("
				+ LINKER_KEY_ID + " varchar(32) primary key"
				+ ", " + LINKER_KEY_ROWID + " varchar(64)"
				+ ", " + LINKER_KEY_TYPE + " varchar(10)" 
				+ ", " + USER_KEY_USERTYPE + " varchar(1)" 
				+ ", " + LINKER_KEY_TEXT + " text" 
				+ ", " + LINKER_KEY_DATE + " varchar(32)" 
				+ ", " + LINKER_KEY_TITLE + " text" 
				+ ", " + LINKER_KEY_ISBURN + " varchar(1)"
				+ ", " + LINKER_KEY_ISABRUPT + " varchar(1)"
				+ ", " + LINKER_KEY_LIVESTATUS + " varchar(2)"
				+ ");";
		
		private static final String CREATE_GROUPLINKER_TABLE = "create table " + DATABASE_TABLE_GROUPLINKER + " ("
				+ LINKER_KEY_ID + " varchar(32) primary key" 
				+ ", " + MSG_KEY_USERNAME + " text" 
				+ ", " + MSG_KEY_FROM + " varchar(15)" 
				+ ", " + LINKER_KEY_TYPE + " varchar(10)" 
				+ ", " + LINKER_KEY_TEXT + " text" 
				+ ", " + MSG_KEY_GROUPNAME + " text" 
				+ ", " + MSG_KEY_GROUPTID + " varchar(15)" 
				+ ", " + MSG_KEY_GROUPHEAD + " text" 
				+ ", " + LINKER_KEY_DATE + " varchar(32)" 
				+ ", " + LINKER_KEY_TITLE + " text" 
				+ ", " + LINKER_KEY_LIVESTATUS + " varchar(2)"
				+ ");";
		
		private static final String CREATE_BUSINESSLINKER_TABLE = "create table " + DATABASE_TABLE_BUSINESSLINKER + " (" 
				+ BUSINESSLINKER_KEY_ID + " varchar(32) primary key" 
				+ ", " + BUSINESSLINKER_KEY_TYPE + " varchar(10)" 
				+ ", " + BUSINESSLINKER_KEY_TEXT + " text" 
				+ ", " + BUSINESSLINKER_KEY_TITLE + " text" 
				+ ", " + BUSINESSLINKER_KEY_DATE + " varchar(32)" + ");";
		
		private static final String CREATE_BUSINESS_TABLE = "create table " + DATABASE_TABLE_BUSINESS 
				+ " (" + BUSINESS_KEY_ROWID
				+ " varchar(64) primary key" 
				+ ", " + BUSINESS_KEY_LINKER 	+ " varchar(20)" 
				+ ", " + BUSINESS_KEY_FROM 		+ " varchar(32)"
				+ ", " + BUSINESS_KEY_TO 		+ " varchar(32)"
				+ ", " + BUSINESS_KEY_TYPE 		+ " varchar(15)"
				+ ", " + BUSINESS_KEY_TEXT 		+ " text"
				+ ", " + BUSINESS_KEY_DETAILURL + " text"
				+ ", " + BUSINESS_KEY_IMAGE 	+ " text"
				+ ", " + BUSINESS_KEY_TITLE 	+ " text"
				+ ", " + BUSINESS_KEY_DURATION 	+ " varchar(5)" 
				+ ", " + BUSINESS_KEY_URL 		+ " text" 
				+ ", " + BUSINESS_KEY_DATE 		+ " text" 
				+ ", " + BUSINESS_KEY_READ 		+ " varchar(1)" 
				+ ");";
		
		private static final String CREATE_MERCHANTS_TABLE = "create table " + DATABASE_TABLE_MERCHANTS 
				+ " (" + MERCHANTS_KEY_ID
				+ " varchar(64) primary key" 
				+ ", " + MERCHANTS_KEY_INTRODUCE 	+ " text" 
				+ ", " + MERCHANTS_KEY_IMG 			+ " text"
				+ ", " + MERCHANTS_KEY_TITLE 		+ " text"
				+ ", " + MERCHANTS_KEY_CONTENT 		+ " text"
				+ ", " + MERCHANTS_KEY_AD 			+ " text"
				+ ");";
		
		private static final String CREATE_CONFIG_TABLE = "create table " + DATABASE_TABLE_CONFIG 
				+ " (" + CONFIG_KEY_CONCERN
				+ " varchar(20), " + CONFIG_KEY_CONCERNED + " varchar(20)" + ");";
		
		private static final String CREATE_REMIND_TABLE = "create table " + DATABASE_TABLE_REMIND 
				+ " (" + REMIND_KEY_REMIND_ID
				+ " varchar(32) primary key" 
				+ ", " + REMIND_KEY_FROMUSER_ID
				+ " varchar(15)" 
				+ ", " + REMIND_KEY_FROMUSER_TYPE
				+ " varchar(10)" 
				+ ", " + REMIND_KEY_FROMUSER_TEXT
				+ " text" 
				+ ", " + REMIND_KEY_FROMUSER_VOICEID
				+ " varchar(32)" 
				+ ", " + REMIND_KEY_FROMUSER_DURATION
				+ " varchar(5)" 
				+ ", " + REMIND_KEY_FROMUSER_VOICETYPE
				+ " varchar(10)" 
				+ ", " + REMIND_KEY_TOUSER_ID
				+ " varchar(32)" 
				+ ", " + REMIND_KEY_TOUSER_TYPE
				+ " varchar(10)" 
				+ ", " + REMIND_KEY_TOUSER_TEXT
				+ " text" 
				+ ", " + REMIND_KEY_TOUSER_NAME
				+ " text" 
				+ ", " + REMIND_KEY_TOUSER_VOICEID
				+ " varchar(32)" 
				+ ", " + REMIND_KEY_TOUSER_DURATION
				+ " varchar(5)" 
				+ ", " + REMIND_KEY_TOUSER_VOICETYPE
				+ " varchar(10)" 
				+ ", " + REMIND_KEY_DATE
				+ " varchar(32)"
				+ ", " + REMIND_KEY_APPEAL_PHOTO
				+ " text"
				+ ", " + REMIND_KEY_APPEAL_TYPE
				+ " text"
				+ ", " + REMIND_KEY_APPEAL_CONTENT
				+ " text"
				+ ", " + REMIND_KEY_REMIND_TYPE
				+ " text"
				+ ", " + REMIND_KEY_READED
				+ " varchar(1)" 
				+ ", " + REMIND_KEY_APPEAL_ID
				+ " varchar(10)" 
				+ ");";
		
		private static final String CREATE_PRAISE_TABLE = "create table " + DATABASE_TABLE_PRAISE 
				+ " (" + PRAISE_KEY_PRAISE_ID
				+ " varchar(32) primary key" 
				+ ", " + PRAISE_KEY_FROMUSER_ID
				+ " varchar(15)" 
				+ ", " + PRAISE_KEY_FROMUSER_NAME
				+ " text" 
				+ ", " + PRAISE_KEY_APPEAL_TEXT
				+ " text" 
				+ ", " + PRAISE_KEY_FROMUSER_HEAD
				+ " text" 
				+ ", " + PRAISE_KEY_APPEAL_VOICEID
				+ " varchar(32)" 
				+ ", " + PRAISE_KEY_APPEAL_DURATION
				+ " varchar(5)" 
				+ ", " + PRAISE_KEY_TOUSER_ID
				+ " varchar(15)" 
				+ ", " + PRAISE_KEY_TOUSER_NAME
				+ " text" 
				+ ", " + PRAISE_KEY_DATE
				+ " varchar(32)" 
				+ ", " + PRAISE_KEY_READED
				+ " varchar(1)" 
				+ ", " + PRAISE_KEY_APPEAL_PHOTO
				+ " text" 
				+ ", " + PRAISE_KEY_TYPE
				+ " text" 
				+ ", " + PRAISE_KEY_APPEAL_TYPE
				+ " text" 
				+ ", " + PRAISE_KEY_APPEAL_ID
				+ " varchar(10)" 
				+ ");";
		
		private static final String CREATE_GROUP_INFO_TABLE = "create table " + TABLE_GROUP_INFO + "(" 
							+"id integer not null primary key autoincrement,"
				+ GROUP_INFO_GROUPHEAD+" varchar,"
				+ GROUP_INFO_GROUPID+" integer,"
				+ GROUP_INFO_GROUPTID+" varchar(15),"
				+ GROUP_INFO_GROUPNAME+ " varchar,"
				+ GROUP_INFO_GROUPDES + " varchar,"
				+ GROUP_INFO_GROUPBACK+ " varchar,"
				+ GROUP_INFO_GROUPTYPE + " varchar,"
				+ GROUP_INFO_GROUPTYPE_ID + " varchar,"
				+ GROUP_INFO_ISOPEN + " integer,"
				+ GROUP_INFO_ISPUSH + " integer,"
				+ GROUP_INFO_ISSHIELD+" integer,"
				+ GROUP_INFO_MAXMENS+" integer,"
				+ GROUP_INFO_MEMUM +" integer,"
				+ GROUP_INFO_DATE +" varchar,"
				+ GROUP_INFO_MANAGER_HEADURL +" varchar,"
				+ GROUP_INFO_MANAGER_HINO +" integer,"
				+ GROUP_INFO_MANAGER_NICK +" varchar"
				+");";
		
		private static final String CREATE_GROUP_INFO_MEMBER_TABLE = "create table "+TABLE_GROUP_INFO_MEMBER+" ("
				+ "id integer not null primary key autoincrement,"
				+ GROUP_INFO_MEMBER_HEADURL + " varchar,"
				+ GROUP_INFO_MEMBER_HINO + " integer not null,"
				+ GROUP_INFO_MEMBER_NICK + " varchar,"
				+ GROUP_INFO_MEMBER_GROUPID+ " integer"
				+ ");";
		
		private static final String CREATE_GROUP_LISTS_TABLE = " create table "+DATABASE_TABLE_GROUPLISTS+" ("
				+ "id integer not null primary key autoincrement,"
				+ GROUP_INFO_GROUPID + " varchar(15), "
				+ MSG_KEY_GROUPTID + " varchar(15)"
				+ ")";
		
		private static final String CREATE_GROUPSTATE_TABLE = "create table " + DATABASE_TABLE_GROUPSTATE 
				+ " (" + GROUP_KEY_STATEID
				+ " varchar(32) primary key" 
				+ ", " + GROUP_KEY_NAME
				+ " text" 
				+ ", " + GROUP_KEY_ID
				+ " varchar(15)" 
				+ ", " + GROUP_KEY_HEAD
				+ " text" 
				+ ", " + GROUP_KEY_APPLY
				+ " text" 
				+ ", " + GROUP_KEY_VERIFY
				+ " text" 
				+ ", " + GROUP_KEY_USERID
				+ " varchar(15)" 
				+ ", " + GROUP_KEY_USERNAME
				+ " text" 
				+ ", " + GROUP_KEY_USERHEAD
				+ " text" 
				+ ", " + GROUP_KEY_GROUPDES
				+ " text" 
				+ ", " + GROUP_KEY_GROUPMAXMEMS
				+ " integer" 
				+ ", " + GROUP_KEY_GROUPMEMNUM
				+ " integer" 
				+ ", " + GROUP_KEY_DATE
				+ " varchar(32)"
				+ ", " + GROUP_KEY_STATEVALUE
				+ " varchar(1)" 
				+ ");";
		private static final String CREATE_TOPICALL_TABLE = "create table " + DATABASE_TABLE_TOPICALL
				+ " (" + TOPIC_KEY_ID
				+ " varchar(32) primary key" 
				+ ", " + TOPIC_KEY_NAME
				+ " text" 
				+ ", " + TOPIC_KEY_IMGURL
				+ " text" 
				+ ", " + TOPIC_KEY_COLOR
				+ " varchar(1)" 
				+ ", " + TOPIC_KEY_RELATENUM
				+ " text" 
				+ ", " + TOPIC_KEY_DATE
				+ " text" 
				+ ");";
		
		private static final String CREATE_ATTENTION_LIST_TABLE = "create table "
				+ DATABASE_TABLE_ATTENTION_LIST
				+ " ("
				+ NEAR_LIST_KEY_APPEALID
				+ " varchar(36)"
				+ ", "
				+ NEAR_LIST_KEY_HINO
				+ " varchar(36)"
				+ ", "
				+ NEAR_LIST_KEY_USERNAME
				+ " varchar(50)"
				+ ", "
				+ NEAR_LIST_KEY_HEAD
				+ " varchar(255)"
				+ ", "
				+ NEAR_LIST_KEY_APPEALCONTENT
				+ " text"
				+ ", "
				+ NEAR_LIST_KEY_APPEALTIME
				+ " varchar(30)"
				+ ", "
				+ NEAR_LIST_KEY_DURATION
				+ " varchar(5)"
				+ ", "
				+ NEAR_LIST_KEY_LOCATION
				+ " varchar(16)"
				+ ", "
				+ NEAR_LIST_KEY_TYPE
				+ " varchar(2)"
				+ ", "
				+ NEAR_LIST_KEY_BELONG
				+ " varchar(36)"
				+ ", "
				+ NEAR_LIST_KEY_COMMENTNUM
				+ " varchar(8)"
				+ ", "
				+ NEAR_LIST_KEY_PRAISETYPE
				+ " varchar(1)"
				+ ", "
				+ NEAR_LIST_KEY_PRAISE
				+ " varchar(8)"
				+ ", "
				+ NEAR_LIST_KEY_TREADTYPE
				+ " varchar(1)"
				+ ", "
				+ NEAR_LIST_KEY_TREAD
				+ " varchar(8)"
				+ ", "
				+ NEAR_LIST_KEY_URLS
				+ " text"
				+ ","
				+ NEAR_LIST_KEY_SUPERTYPE
				+ " varchar(2),"
				+ NEAR_LIST_KEY_USERTYPE
				+ " varchar(2),"
				+ NEAR_LIST_KEY_TOPICID
				+ " varchar(20),"
				+ NEAR_LIST_KEY_TOPIC
				+ " varchar(20)"
				+ ", "
				+ NEAR_LIST_KEY_TIPNUM
				+ " varchar(4)"
				+ ", "
				+ NEAR_LIST_KEY_TIPUSER
				+ " varchar(6)"
				+ ", "
				+ NEAR_LIST_KEY_TIPUSERS
				+ " text"	
				+ ");";
		
		private static final String CREATE_REMARKS_TABLE = "create table " + DATABASE_TABLE_REMARKS 
				+ " (" + REMARK_ID
				+ " varchar(32) primary key" 
				+ ", " + REMARK_NAME
				+ " text" + ");";
		
		private static final String CREATE_AVATARS_TABLE = "create table " + DATABASE_TABLE_AVATARANDNICKNAME 
				+ " (" + AVATARANDNICKNAME_ID
				+ " varchar(32) primary key" 
				+ ", " + AVATA_URL
				+ " text" 
				+ ", " + NICKNAME
				+ " text" + ");";
		
		private static final String CREATE_TABLE_UNRECEIPT = "create table "+DATABASE_TABLE_UNRECEIPT+"("
														+"id integer not null primary key autoincrement,"
														+UNRECEIPT_HINO+" varchar(10),"
														+UNRECEIPT_MSGID + " varchar(64)"
														+");";
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_USER_TABLE);
			db.execSQL(CREATE_UNREADED_TABLE);
			db.execSQL(CREATE_NEAR_LIST_TABLE);
			db.execSQL(CREATE_SETTING_TABLE);
			db.execSQL(CREATE_BLACKLIST_TABLE);
			db.execSQL(CREATE_VOICE_TABLE);
			db.execSQL(CREATE_NEAR_PERSON_TABLE);
			db.execSQL(CREATE_NEAR_BEST_HINO);
			db.execSQL(CREATE_MSG_TABLE);
			db.execSQL(CREATE_LINKER_TABLE);
			db.execSQL(CREATE_BUSINESSLINKER_TABLE);
			db.execSQL(CREATE_REMIND_TABLE);
			db.execSQL(CREATE_BUSINESS_TABLE);
			db.execSQL(CREATE_MERCHANTS_TABLE);
			db.execSQL(CREATE_CONFIG_TABLE);
			db.execSQL("INSERT INTO " + DATABASE_TABLE_CONFIG + " values(0, 0);");
			db.execSQL(CREATE_GROUPLINKER_TABLE);
			db.execSQL(CREATE_GROUPMSG_TABLE);
			db.execSQL(CREATE_PRAISE_TABLE);
			db.execSQL(CREATE_GROUP_INFO_TABLE);
			db.execSQL(CREATE_GROUP_INFO_MEMBER_TABLE);
			db.execSQL(CREATE_GROUP_LISTS_TABLE);
			db.execSQL(CREATE_GROUPSTATE_TABLE);
			db.execSQL(CREATE_TOPICALL_TABLE);
			db.execSQL(CREATE_ATTENTION_LIST_TABLE);
			db.execSQL(CREATE_REMARKS_TABLE);
			db.execSQL(CREATE_AVATARS_TABLE);
			db.execSQL(CREATE_TABLE_UNRECEIPT);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion < 2) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_USER + " ADD "
						+ USER_KEY_PUBSUB + " VARCHAR(1);");
				db.execSQL(CREATE_CONFIG_TABLE);
				db.execSQL("INSERT INTO " + DATABASE_TABLE_CONFIG + " values(0, 0);");
			}
			if (oldVersion < 3) {
				db.execSQL(CREATE_MERCHANTS_TABLE);
				db.execSQL(CREATE_BUSINESS_TABLE);
				db.execSQL(CREATE_BUSINESSLINKER_TABLE);
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_BUSINESS_DETAILURL + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_BUSINESS_IMG + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_BUSINESS_TITLE + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_USER + " ADD "
						+ USER_KEY_SIGNATURE + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_USER + " ADD "
						+ USER_KEY_DATE + " varchar(20);");

				db.execSQL("ALTER TABLE " + DATABASE_TABLE_UNREADED + " ADD "
						+ UNREADED_KEY_TYPE + " int;");
			}
			if (oldVersion < 4) {
				db.execSQL(CREATE_NEAR_PERSON_TABLE);
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_ISBURN + " varchar(1);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_LINKER + " ADD "
						+ LINKER_KEY_ISBURN + " varchar(1);");
			}
			if (oldVersion < 5) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_LAT + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_LON + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_ISABRUPT + " varchar(1);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_FACEGROUP + " varchar(10);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_FACEID + " varchar(20);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_FACEDATA + " text;");

				db.execSQL("ALTER TABLE " + DATABASE_TABLE_LINKER + " ADD "
						+ LINKER_KEY_ISABRUPT + " varchar(1);");
				if (oldVersion >= 3) {
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_BUSINESSLINKER + " ADD "
							+ BUSINESSLINKER_KEY_TITLE + " text;");
				}
				
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_LINKER + " ADD "
						+ LINKER_KEY_TITLE + " text;");
			}
			
			if (oldVersion < 6) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_USER + " ADD "
						+ USER_KEY_CHARM_LEVEL + " varchar(20);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_USER + " ADD "
						+ USER_KEY_CHARM_VALUE + " varchar(20);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_PRAISETYPE + " varchar(1);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_PRAISE + " varchar(8);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_TREADTYPE + " varchar(1);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_TREAD + " varchar(8);");
			}
			
			if (oldVersion <7) {
				db.execSQL(CREATE_NEAR_BEST_HINO);
			}
			if (oldVersion < 8) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_REMIND + " ADD "
						+ REMIND_KEY_READED + " varchar(1);");
			}
			
			if (oldVersion < 9) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_IMAGEPATH + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_USERNAME + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_SENDHEADADDRESS + " text;");
				db.execSQL(CREATE_GROUPLINKER_TABLE);
				db.execSQL(CREATE_GROUPMSG_TABLE);
				db.execSQL(CREATE_PRAISE_TABLE);
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_URLS + " text;");
				db.execSQL(CREATE_GROUP_INFO_TABLE);
				db.execSQL(CREATE_GROUP_LISTS_TABLE);
				db.execSQL(CREATE_GROUP_INFO_MEMBER_TABLE);
				db.execSQL(CREATE_GROUPSTATE_TABLE);
			}
			
			if (oldVersion < 10) {
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NEAR_BEST);
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_BESTHINO);
				db.execSQL(CREATE_TOPICALL_TABLE);
				db.execSQL(CREATE_REMARKS_TABLE);
				db.execSQL(CREATE_ATTENTION_LIST_TABLE);
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_SUPERTYPE + " varchar(1);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_USERTYPE + " varchar(1);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_TOPICID + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_TOPIC + " text;");
			}
			
			if (oldVersion < 11) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_USER + " ADD "
						+ USER_KEY_USERTYPE + " varchar(1);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_USERTYPE + " varchar(1);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_LINKER + " ADD "
						+ USER_KEY_USERTYPE + " varchar(1);");
			}
			
			if (oldVersion < 12) {
				db.execSQL(CREATE_AVATARS_TABLE);
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_LINKER + " ADD "
						+ LINKER_KEY_ROWID + " varchar(64)");
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FOCUS);
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FANS);
			}
			
			if (oldVersion < 13) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_USER + " ADD "
						+ USER_KEY_VIPTIME + " varchar(20);");
				if (oldVersion >= 4) {
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_PERSON + " ADD "
							+ NEAR_PERSON_KEY_VIPTIME + " varchar(20);");
				}
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_VIPTIME + " varchar(20);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_BLACKLIST + " ADD "
						+ BLACKLIST_USER_KEY_VIPTIME + " varchar(20);");
			}
			if (oldVersion < 14) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_LOCALVIDEOPATH + " text;");
				if (oldVersion >= 9) {
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_GROUPMSG + " ADD "
							+ MSG_KEY_LOCALVIDEOPATH + " text;");
				}
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_IMAGEWIDTH + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_MSG + " ADD "
						+ MSG_KEY_IMAGEHIGH + " text;");
				if (oldVersion >= 9) {
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_GROUPMSG + " ADD "
							+ MSG_KEY_IMAGEWIDTH + " text;");
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_GROUPMSG + " ADD "
							+ MSG_KEY_IMAGEHIGH + " text;");
				}
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_TIPNUM + " varchar(4);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_TIPUSER + " varchar(6);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_TIPUSERS + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_ISVERIFY + " varchar(1);");
				if (oldVersion >= 10) {
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_ATTENTION_LIST + " ADD "
							+ NEAR_LIST_KEY_TIPNUM + " varchar(4);");
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_ATTENTION_LIST + " ADD "
							+ NEAR_LIST_KEY_TIPUSER + " varchar(6);");
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_ATTENTION_LIST + " ADD "
							+ NEAR_LIST_KEY_TIPUSERS + " text;");
				}
			}
			
			if (oldVersion < 15) {
				db.execSQL(CREATE_TABLE_UNRECEIPT);
			}
			
			if (oldVersion < 16) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_REMIND + " ADD "
						+ REMIND_KEY_TOUSER_NAME + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_REMIND + " ADD "
						+ REMIND_KEY_REMIND_TYPE + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_REMIND + " ADD "
						+ REMIND_KEY_APPEAL_TYPE + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_REMIND + " ADD "
						+ REMIND_KEY_APPEAL_CONTENT + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_REMIND + " ADD "
						+ REMIND_KEY_APPEAL_PHOTO + " text;");
				if (oldVersion >= 9) {
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_PRAISE + " ADD "
							+ PRAISE_KEY_APPEAL_PHOTO + " text;");
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_PRAISE + " ADD "
							+ PRAISE_KEY_TYPE + " text;");
				}
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_TIP);
			}
			
			if (oldVersion < 17) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_USER + " ADD "
						+ USER_KEY_LIVESTATUS + " varchar(20);");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_USER + " ADD "
						+ USER_KEY_LIVEPREVIEWPHOTO + " text;");
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_USER + " ADD "
						+ USER_KEY_LIVEPREVIEWURL + " text;");
				
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_LINKER + " ADD "
						+ LINKER_KEY_LIVESTATUS + " varchar(2);");
				if (oldVersion >= 9) {
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_GROUPLINKER + " ADD "
							+ LINKER_KEY_LIVESTATUS + " varchar(2);");
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_GROUPLINKER + " ADD "
							+ MSG_KEY_GROUPTID + " varchar(15)");
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_GROUPLISTS + " ADD "
							+ MSG_KEY_GROUPTID + " varchar(15)");
				}
				db.execSQL("ALTER TABLE " + DATABASE_TABLE_NEAR_LIST + " ADD "
						+ NEAR_LIST_KEY_LIVESTATUS  + " varchar(2);");
				
				if (oldVersion >= 9) {
					db.execSQL("ALTER TABLE " + DATABASE_TABLE_GROUPMSG + " ADD "
							+ MSG_KEY_GROUPTID + " varchar(15)");
					db.execSQL("ALTER TABLE " + TABLE_GROUP_INFO + " ADD "
							+ MSG_KEY_GROUPTID + " varchar(15)");
				}
			}
			
			if (oldVersion < 18) {
				db.execSQL("ALTER TABLE "+DATABASE_TABLE_USER+" add "
						+USER_KEY_ISCONTACT+" varchar(1);");
			}
		}
	}
}
