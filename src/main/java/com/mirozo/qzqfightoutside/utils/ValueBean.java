/*
 * Holds the app's shared constants in one place: string keys for passing and storing values,
 * numeric codes for game modes, target groups, payments and end states, Android request and result
 * codes, map marker sizes and layer orders, and camera and image-matching dimensions. The class
 * has no methods and no instance state; every member is static. Several int groups reuse the same
 * small numbers, so a value only means something next to the group it came from. A few fields are
 * non-final arrays or ints, and any code can reassign them at run time.
 */
package com.mirozo.qzqfightoutside.utils;

import android.Manifest;

public class ValueBean {
    public static final String USER_ACCOUNT = "user_account";//用户手机号
    public static final String SECRET_KEY = "secret_key";
    public static final String NEED_EDIT_MAP = "need_edit_map";//是否需要编辑地图
    public static final String NEED_COMPASS = "need_compass";//是否需要计算地图上面的 指南针和比例尺
    public static final String TARGET_GROUP_TYPE_NAME = "target_group_type_name";
    public static final String TARGET_GROUP_TYPE = "target_group_type";
    public static final String TARGET_PAPER_TYPE = "target_paper_type";//靶纸种类：0为全部
    /**
     * MIME-style type strings. THUMB uses the same "kind/format" shape, so thumbnails can be told
     * apart from full images by this string alone.
     */
    public static final String IMAGE = "image/jpeg";
    public static final String GIF = "image/gif";
    public static final String VIDEO = "video/mp4";
    public static final String THUMB = "thumb/jpeg";

    //二维码扫描
    public static final String QRCODE_BLE_NAME = "ble_name";
    /**
     * QRCODE_BLE_NAME and BLE_NAME hold the same string "ble_name", and QRCODE_CLUB_ID and CLUB_ID
     * both hold "club_id". Values stored under one of each pair can be read with the other.
     */
    public static final String QRCODE_GOODS_CODE = "goods_code";
    public static final String QRCODE_FIGHT_HELMET = "fight_helmet";
    public static final String QRCODE_FIGHT_ARMOR = "fight_armor";
    public static final String QRCODE_FIGHT_REVIVE = "fight_revive";
    public static final String QRCODE_FIGHT_HP = "fight_hp";
    public static final String QRCODE_REFEREE_ID = "referee_id";
    public static final String QRCODE_CLUB_ID = "club_id";
    public static final String QRCODE_EVENT = "event";
    public static final String QRCODE_LOGIN_WEB = "login_web";
    public static final String QRCODE_LOGIN_TARGET_WEB = "login_target_web";

    //枪的状态
    public static final int GUN_LOCK = 0;//枪带有保险
    /**
     * The three states are 0, 1 and 2, so a new state needs a value outside that range.
     */
    public static final int GUN_UNLOCK = 1;//枪去了保险
    public static final int GUN_UNKNOW = 2;//枪未知状态

    //AI引擎返回的ACTION
    public static final String ACTION_AI_TARGET_START = "开始使用";
    /**
     * These are plain Chinese literals. Any text from the engine has to match them character for
     * character for an equality check to succeed.
     */
    public static final String ACTION_AI_TARGET_STOP = "结束使用";


    //场景图片ID
    public static final int IMAG_ME_DEFAULT = 1; //自己
    /**
     * Scene image IDs continue further down with IMAG_AIR_DROP (7), IMAG_AIR_RAID (8) and
     * IMAG_MORTAR (9). A new ID must avoid the whole 1 to 9 range.
     */
    public static final int IMAG_ME_DIE = 2;//自己阵亡
    public static final int IMAG_RED_DIE = 3;//红方阵亡
    public static final int IMAG_BLUE_DIE = 4;//蓝方阵亡
    public static final int IMAG_OTHER_DIE = 5;//其他玩家阵亡（战区）
    public static final int IMAG_ME_LOCATE = 6;//自己定位

    public static final String TEAM_ID = "team_id";
    public static final String TEAM_RED = "红队";
    public static final String TEAM_BLUE = "蓝队";

    //地图标记图片大小
    public static final int LOCATE_ME_W_SIZE = 44;
    /**
     * Marker sizes come in width/height pairs (44x61, 60x81, 131x139, 90x129). The single values
     * are for square icons or line thickness.
     */
    public static final int LOCATE_ME_H_SIZE = 61;
    public static final int LOCATE_ME_IMG_SIZE = 36;
    public static final int LOCATE_RESULT_W_SIZE = 60;
    public static final int LOCATE_RESULT_H_SIZE = 81;
    public static final int LOCATE_IMG_SIZE = 65;
    public static final int LOCATE_IMG_LINE_SIZE = 4;
    public static final int LOCATE_MORTAR_SIZE = 70;
    public static final int LOCATE_MORTAR_W_SIZE = 131;
    public static final int LOCATE_MORTAR_H_SIZE = 139;
    public static final int LOCATE_AIR_W_SIZE = 90;
    public static final int LOCATE_AIR_H_SIZE = 129;


    //弹框按钮选项
    public static final int CONNECT_BLE_ONCE = 1;//一键连接此设备
    public static final int CONNECT_BLE_TWICE = 2;//需要连接两次

    public static final String BLE_NAME = "ble_name";
    public static final String USER_NAME = "user_name";
    public static final String USER_ID = "user_id";
    public static final String FIGHT_TYPE_ID = "fight_type_id";
    public static final String FIGHT_ID = "fight_id";
    public static final String FIGHT_TYPE = "fight_type";
    public static final String CLUB_ID = "club_id";
    public static final String CLUB_MAP_ID = "club_map_id";
    public static final String CLUB_MAP_NAME = "club_map_name";
    public static final String CLUB_MAP_PHOTO = "club_map_photo";

    public static final String EVENT_ID = "event_id";
    public static final String AR_TARGET_RESULT_ID = "ar_target_result_id";//AR练习系统参赛ID

    public static final String FIGHT_TYPE_10 = "训练场模式";
    /**
     * Each mode name matches the FIGHT_TYPE_TAG constant with the same suffix: 1 to 5, then 10 and
     * 11. Tags 6 to 9 are not used.
     */
    public static final String FIGHT_TYPE_11 = "重生战场";

    public static final String FIGHT_TYPE_1 = "歼灭模式";
    public static final String FIGHT_TYPE_2 = "抢旗模式";
    public static final String FIGHT_TYPE_3 = "寻宝模式";
    public static final String FIGHT_TYPE_4 = "求生模式";
    public static final String FIGHT_TYPE_5 = "斩首模式";

    //对战模式标识
    public static final int FIGHT_TYPE_TAG_1 = 1;
    public static final int FIGHT_TYPE_TAG_2 = 2;
    public static final int FIGHT_TYPE_TAG_3 = 3;
    public static final int FIGHT_TYPE_TAG_4 = 4;
    public static final int FIGHT_TYPE_TAG_5 = 5;
    public static final int FIGHT_TYPE_TAG_10 = 10;
    public static final int FIGHT_TYPE_TAG_11 = 11;

    public static final String ARTICLE_ID = "article_id";
    public static final String EVENT_ORDER_ID = "event_order_id";

    public static final String CLUB_FENCE_ID = "club_fence_id";
    public static final String CLUB_FENCE_NAME = "club_fence_name";
    public static final String VIEW_AI_TARGET_ACCURACY_0 = "精度胸环靶训练";
    public static final String VIEW_AI_TARGET_ACCURACY_1 = "精度胸环靶计时";
    public static final String VIEW_AI_TARGET_TEN_ANNULUS = "精度环型靶";
    public static final String VIEW_AI_TARGET_TEN_ANNULUS_PISTOL = "十米气手枪靶";
    public static final String VIEW_AI_TARGET_HALF = "精度人型环靶";
    public static final String VIEW_AI_TARGET_MULTI_1 = "快反钢靶";
    public static final String VIEW_AI_TARGET_MULTI_2 = "快反胸靶";
    public static final String VIEW_AI_TARGET_HOSTAGE = "人质靶";
    public static final String VIEW_AI_TARGET_MOZAMBIQUE = "莫桑比克靶";
    public static final String VIEW_AI_TARGET_THREE_GANGSTER = "路面反劫持";
    public static final String VIEW_AI_TARGET_RANDOM = "几何随机靶";

    public static final int AR_TARGET_COUNTDOWNTIME = 150;
    /**
     * Permission request codes run from 1000 to 1006, plus 1100 and 1101. Each must stay distinct
     * so a permission callback can tell which request it is answering.
     */
    public static final int GET_STORAGE_REQUEST = 1006;
    public static final int GET_CAMERA_PERMISSION_REQUEST = 1000;
    public static final int GET_PHONE_PERMISSION_REQUEST = 1001;
    public static final int GET_BLUETOOTH_PERMISSION_REQUEST = 1002;
    public static final int GET_RECORD_AUDIO_REQUEST = 1003;
    public static final int GET_UPDATE_REQUEST = 1004;
    public static final int GET_LOCATE_REQUEST = 1005;
    public static final int GET_ALL_PERMISSION_REQUEST = 1100;
    public static final int GET_AI_TARGET_REQUEST = 1101;
    /**
     * These are android.R.color resource IDs, not ARGB values. They must be resolved through
     * Resources before use, and the four are kept in this order.
     */
    public static int[] SWIPE_COLOR = {android.R.color.holo_orange_light, android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_blue_light};

    /**
     * Two location permissions and storage write. On Android these are runtime permissions and
     * must be granted by the user, not only declared.
     */
    public static String[] allPermissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //地图信息
    public static final int MAP_TYPE_ONE = 1;//1的时候 有场地的中心坐标
    public static final int MAP_TYPE_TWO = 2;//2的时候 需要所有的标记GPS
    /**
     * GAODE_MAP and BAIDU_MAP reuse the values 1 and 2 from MAP_TYPE_ONE and MAP_TYPE_TWO. The
     * context must say which group an int belongs to.
     */
    public static final int GAODE_MAP = 1;
    public static final int BAIDU_MAP = 2;

    //页面返回码
    public static final int GUIDE_ACTIVITY_RESULT_CODE = 2000;//切换高斯模糊背景返回码
    public static final int REQUEST_CODE_PICK_CITY = 2001;//定位引导切换城市
    public static final int BLUETOOTH_RESULT = 2002;//绑定蓝牙返回
    public static final int GROUP_RESULT = 2003;//绑定组网返回
    public static final int GET_SELECT_CLUB_MAP = 2004;//俱乐部地图选择
    public static final int GET_SELECT_CLUB_MAP_DETAIL = 2005;//俱乐部地图详情选择
    public static final int GET_SELECT_CLUB_MAP_POINT = 2006;//俱乐部地图标记选择
    public static final int EDIT_CLUB_LOCATE_RESULT = 2007;//编辑定位返回
    public static final int BLE_CONNECT_CLOSE = 2008;//关闭蓝牙连接
    public static final int REFEREE_CAMPAIGN_SCHEDULE_FILTER = 2009;//编辑比赛过滤
    public static final int SHOOT_MEDIA_BACK = 2010;
    public static final int SET_POISON_PARAM_BACK = 2011;
    public static final int GET_SELECT_CLUB_FENCE = 2012;
    public static final int GET_CHANGE_CLUB_FENCE = 2013;

    public static final String DYX_DEVICE = "DYX";//智控宝老版本
    /**
     * The team prefixes "A-", "B-", "R-" and "T-" all differ in their first letter, so no device
     * name can start with two of them.
     */
    public static final String TEAM_BLUE_DEVICE = "B-";//智控宝老版本蓝队限定词
    public static final String BLE_LIST_TYPE = "ble_list_type";//区分连接智控宝还是更新本机APP
    public static final String TEAM_DEFAULT_DEVICE = "A-";//智控宝老版本默认红队限定词
    public static final String TEAM_RED_DEVICE = "R-";//智控宝老版本红队限定词
    public static final String TEAM_TARGET_DEVICE = "T-";//智控宝老版本靶子限定词

    public static final int ISSUE_SCHEDULE = 2;
    public static final String MODIFY_ISSUE_SCHEDULE = "modify_issue_schedule";
    /**
     * MODIFY_ISSUE_SCHEDULE is the key, and ISSUE_SCHEDULE (2) or MODIFY_SCHEDULE (1) is the value
     * stored under it.
     */
    public static final int MODIFY_SCHEDULE = 1;
    public static final int GOODS_TAG_FIGHT = 1; //对战

    public static final String JSON_TEXT = "text";
    public static final String JSON_IMAGE = "image";
    public static final String JSON_VIDEO = "video";
    public static final int SEX_MALE = 0;// 男性
    public static final int SEX_FEMALE = 1;// 女性
    /**
     * This equals the count of sex values (0 and 1), so it can serve as an exclusive upper bound.
     */
    public static final int SEX_NUM = 2;

    public static final int FIGHT_WIN = 3;
    public static final int FIGHT_FAILURE = 2;
    public static final int FIGHT_DRAW = 1;

    /**
     * This shares the value 2 with FIGHT_FAILURE, but it belongs to a separate status group.
     */
    public static final int FIGHTING = 2;//已经开始

    //对战状态查询
    public static final int GET_FIGHT_STATUS_1 = 1;
    public static final int GET_FIGHT_STATUS_2 = 2;
    public static final int GET_FIGHT_STATUS_3 = 3;
    //靶种类型
    public static final int TARGET_PAPER_TYPE_ALL = 0;
    public static final int TARGET_PAPER_TYPE_1 = 1;
    public static final int TARGET_PAPER_TYPE_2 = 2;
    //分组类型
    public static final int TARGET_GROUP_TYPE_DEFAULT = 0;
    /**
     * The local group types are 0, 1, 4 and 5, and the web group types are 6, 7 and 8. The values
     * 2 and 3 are unused.
     */
    public static final int TARGET_GROUP_TYPE_TIME = 1;
    public static final int TARGET_GROUP_TYPE_ORDER = 4;
    public static final int TARGET_GROUP_TYPE_RANDOM = 5;

    public static final int TARGET_GROUP_TYPE_DEFAULT_WEB = 6;
    public static final int TARGET_GROUP_TYPE_ORDER_WEB = 7;//网页版训练场
    public static final int TARGET_GROUP_TYPE_RANDOM_WEB = 8;


    public static final String TARGET_GROUP_TYPE_NAME_DEFAULT = "自由射击";
    public static final String TARGET_GROUP_TYPE_NAME_TIME = "限时计数";
    public static final String TARGET_GROUP_TYPE_NAME_ORDER = "顺序打靶(练习)";
    public static final String TARGET_GROUP_TYPE_NAME_RANDOM = "随机打靶(练习)";

    /**
     * The web names are the same strings as the local ones, so only the int type tells a web group
     * from a local group. There is no web counterpart to the timed mode.
     */
    public static final String TARGET_GROUP_TYPE_NAME_DEFAULT_WEB = "自由射击";
    public static final String TARGET_GROUP_TYPE_NAME_ORDER_WEB = "顺序打靶(练习)";
    public static final String TARGET_GROUP_TYPE_NAME_RANDOM_WEB = "随机打靶(练习)";

    public static final int END_ALL_KILL = 1;
    public static final int END_PASSWORD = 2;
    public static final int END_CANCEL = 3;
    public static final int END_TIME_UP = 4;
    /**
     * END_TRY (1) equals END_ALL_KILL and END_FIGHT (3) equals END_CANCEL. The end codes overlap,
     * so a value cannot be decoded without knowing its group.
     */
    public static final int END_TRY = 1;
    public static final int END_FIGHT = 3;
    public static final int END_VIP_DIE = 5;
    public static final int TRY = 0;//试枪状态


    public static final int IMAG_AIR_DROP = 7;//空投场景图片
    public static final int IMAG_AIR_RAID = 8;//轰炸场景图片
    public static final int IMAG_MORTAR = 9;//迫击炮
    /**
     * These are boxed Integers. Comparing two Integers needs equals(), while comparing with an int
     * unboxes and compares values.
     */
    public static final Integer ARTICLE_FORMAT_TEXT = 1;
    public static final Integer ARTICLE_FORMAT_JSON = 2;
    public static final Integer ARTICLE_FORMAT_LINK = 3;
    public static final Integer ARTICLE_FORMAT_HTML = 4;

    public static final int GET_ALL_GOODS = 2;
    public static final int GET_ONLINE_GOODS = 1;
    public static final int GET_OBTAINED_GOODS = 0;
    //文章标签
    public static final int TYPE_TEXT = 0;//全部
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    //图钉图层等级
    public static int MAP_FENCE_ZINDEX = 1;//围栏图层
    public static int MAP_CIRCLE_ZINDEX = 2;//圆图层
    public static int MAP_CIRCLE_NEXT_ZINDEX = 3;//新圆图层
    public static int MAP_CIRCLE_AIR_RAID_ZINDEX = 4;//轰炸圆图层
    public static int MAP_MARKER_AIR_RAID_ZINDEX = -1;//轰炸图标
    public static int MAP_MARKER_AIR_DROP_ZINDEX = -1;//空投图标
    public static int MAP_MARKER_MORTAR_ZINDEX = -1;//迫击炮图标
    public static int MAP_MARKER_USER_ZINDEX = -1;//用户图标

    //AI 识别
    public static final int SHOT_REGION_WIDTH = 300;//比对图片大小 确认成绩

    /**
     * The vertical size is the horizontal size swapped (550x386 against 386x550), so both
     * orientations compare images of the same area.
     */
    public static final int AI_CODE_HORIZONTAL_WIDTH = 550;//比对图片大小
    public static final int AI_CODE_HORIZONTAL_HEIGHT = 386;//比对图片大小
    public static final int AI_CODE_VERTICAL_WIDTH = 386;//比对图片大小
    public static final int AI_CODE_VERTICAL_HEIGHT = 550;//比对图片大小

    public static final int AI_CODE_KNN_TEN_ANNULUS_WIDTH = 800;//比对图片大小
    public static final int AI_CODE_KNN_TEN_ANNULUS_HEIGHT = 800;//比对图片大小

    //摄像头大小设置
    public static final int MAX_PREVIEW_WIDTH = 1280;//最大宽度
    public static final int MAX_PREVIEW_HEIGHT = 720;//最大高度

    public static final int MAX_PREVIEW_WIDTH_960 = 960; //备选宽度
    public static final int MAX_PREVIEW_HEIGHT_540 = 540;//备选高度

    /**
     * Array order matters: index 0 is background update and index 1 is browser update. A selection
     * handler that works by position depends on this order.
     */
    public static final String[] UPDATE_WAY = {"后台更新（推荐）", "浏览器更新"};

    //支付相关
    public static final int COIN_PAY = 1;
    public static final int AL_PAY = 2;
    public static final int WX_PAY = 3;
    public static final int OFFLINE_PAY = 4;

    public static final int CIRCLE_TIME = 5;//圆转换速度


    /**
     * The outer distance range is 20 to 2000. MIN_CIRCLE_DISTANCE (10) is half the outer minimum.
     */
    public static final int MAX_CIRCLE_DISTANCE_OUT = 2000;
    public static final int MIN_CIRCLE_DISTANCE_OUT = 20;
    public static final int MIN_CIRCLE_DISTANCE = 10;
}
