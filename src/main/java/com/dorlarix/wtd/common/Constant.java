/*
 * Holds app-wide static settings and shared mutable state: server endpoint strings, response
 * codes, storage paths, login tags and lists that screens read and write directly. Each URL_*
 * endpoint is concatenated from URLS once, when the class is initialized, so assigning a new value
 * to URLS later leaves all of them unchanged. The non-final statics (lists, flags and URL strings)
 * are single process-wide instances with no synchronization, so any thread or screen that changes
 * them affects every other reader.
 */
package com.dorlarix.wtd.common;

import android.os.Environment;

import com.dorlarix.wtd.entity.Address;
import com.dorlarix.wtd.entity.CartGoods;

import java.util.ArrayList;
import java.util.HashMap;

public class Constant {
	public static final int DIALOG_DISMISS_CODE = 10;
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
	public static final String REDIRECT_URL = "http://203.0.113.10/farmplan/admin/downloadtd.jsp";
	/**
	 * One comma-separated string of permission names, passed as a whole rather than as a list.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
	
	public static final int LOGIN_USER_TAG = 0;
	public static final int EXP_USER_TAG   = 1;
	
	
	public static String IP_PORT;
	public static String URI = "http://203.0.113.20:8561/farmplanB2B/mobile";
	public static String URL = "";
	/**
	 * Evaluated once at class load: the external storage directory's path plus the fixed
	 * subfolder.
	 */
	public static final String LOCALPATH = Environment.getExternalStorageDirectory() + "/DCIM/dorlarix";
	
	/**
	 * Shared, mutable lists: every caller gets the same instance, so adding or clearing here is
	 * seen everywhere in the process.
	 */
	public static ArrayList<Address> addrList = new ArrayList<Address>();
	public static ArrayList<CartGoods> goodsList = new ArrayList<CartGoods>();
	
	/**
	 * Plain int flags set and read by screens to remember where a flow started; they are not reset
	 * automatically.
	 */
	public static int IN_ADD_ADDRESS = 0;
	public static int IN_LOGIN_ACTIVITY = 0;
	public static int FROM_BUY_NOW_ACTIVITY = 0;
	
	public static String img_url = "";
	public static String homepage_url = "";
	public static String  alipay_notify_url= "";
	public static boolean isFirstLoad = false;
	public static String photowall_url = "";
	public static String GOODS_URL = "";
	public static String PIC_MIN_URL = "";
	public static String PIC_BIG_URL = "";
	
	
	public static String URLS = "http://203.0.113.10:8451/wofarm/mobile/";
	/**
	 * Built from URLS at initialization; reassigning URLS afterwards does not change this or any
	 * later URL_* value.
	 */
	public static String URL_LOGIN = URLS + "login.do";
	public static String URL_GET_VERIFY_CODE = URLS + "verifyCode.do";
	public static String URL_SIGN = URLS + "reg.do";
	public static String URL_FIND_PSWD = URLS + "forgotPwd.do";
	public static String URL_PER_INFO = URLS + "updInfo.do";
	public static String URL_MODIFY_PWD = URLS + "updPwd.do";
	public static String URL_PER_SECRET = URLS + "setSecret.do";
	public static String URL_GET_ROOM = URLS + "getRoom.do";
	public static String URL_GET_NOTICE = URLS + "notice.do";
	public static String URL_GET_LAND = URLS + "getLand.do";
	public static String URL_GET_PRODUCT = URLS + "getProduct.do";
	public static String URL_POST_ORDER = URLS + "order.do";
	public static String URL_GET_ORDER = URLS + "myOrder.do";
	public static String URL_GET_CLASS = URLS + "woClass.do";
	public static String URL_PIC_UPLOAD = URLS + "picUpload.do";
	public static String URL_GET_PHOTO_LIST = URLS + "listPic.do";
	public static String URL_VOTE_PLAN = URLS + "vote.do";
	public static String URL_MAKE_FRIEND = URLS + "handleFriend.do";
	public static String URL_CHECK_VERSION = URLS + "checkAppVersion.do";
	/**
	 * Carries its own query parameter, so callers append nothing further to select the platform.
	 */
	public static String URL_DOWNLOAD_APP = URLS + "downloadApp.do?app_type=android";
	
	/**
	 * Codes are not unique: the first five all equal 1, and RESP_GET_ROOM and RESP_GET_LAND are 1
	 * too.
	 */
	public static final int RESP_LOGIN_CODE = 1;
	public static final int RESP_GET_VERIFY_CODE = 1;
	public static final int RESP_SIGN_INFO_CODE = 1;
	public static final int RESP_FIND_PSWD_CODE = 1;
	public static final int RESP_PERSON_INFO_CODE = 1;
	public static final int RESP_SECRET_SET_CODE = 2;
	public static final int RESP_MODIFY_PSWD  = 3;
	
	public static final int RESP_GET_ROOM = 1;
	public static final int RESP_GET_LAND = 1;
	public static final int RESP_CHECK_APP_CODE = 8;
	
	public static final int FROM_LIANGZHUYUTIAN = 1;
	public static final int FROM_SHANQINGSHUIXIU = 2;
	
	public static final int MAX_NUMBER_LEN = 4;
	public static boolean ismessagepush = false;
	/**
	 * Same folder as the next constant, one with a trailing slash for appending file names and one
	 * without.
	 */
	public static final String SDCARD_ANPENDIX_PATH = "/dorlarix/anpendix/";
	public static final String SDCARD_ANPENDIX_PATH_NOLINE = "/dorlarix/anpendix";
    /**
     * Each message is a string-keyed map; the list is shared process-wide like the others above.
     */
    public static ArrayList<HashMap<String,Object>> msgList = new ArrayList<HashMap<String,Object>>();
	
}
