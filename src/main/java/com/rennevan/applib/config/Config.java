package com.rennevan.applib.config;

import com.rennevan.applib.MainApp;
import com.rennevan.applib.log.LogInfo;

/** 
 * @name Config 
 * @description 系统配置参数
 */
public class Config {
	
	/**调试打印标识**/
	public static boolean DEBUG = false;
	/**业务调试打印标识**/
	public static final boolean BUSINESS_DEBUG = true;
	/**日志输出模式**/
	public static LogInfo.LogModel LOGMODEL = LogInfo.LogModel.LOGCAT;
	/**应用标识**/
	public static final String TAG = "XFMain";
	
	//===============================系统配置参数 =====================================//
	/**系统设置标记**/
	public final static String KEY_SYS_SETTING_NAME = "sys_setting";
	/**手机mac地址标识**/
	public final static String KEY_PHONE_MAC = "phone_mac";
	/**手机uuid标识**/
	public final static String KEY_PHONE_UUID = "phone_uuid";
	/**用户缓存标识**/
	public static String KEY_USER_CACHE_FLAG = "user_cache_flag";
	/**媒体临时目录**/
	public static String MEDIA_TEMP_NAME = MainApp.getFileRootName() + "_temp";
	/**视频模块拍摄**/
	public final static int FLAG_MEDIA_MODEL_TAKE = 101;
	/**图片选取标记**/
	public final static int FLAG_PHOTO_MODEL_ALBUM = 102;
	/**图片裁切标记**/
	public final static int FLAG_PHOTO_MODEL_CROP = 103;
	/**拍摄视频后缀名**/
	public final static String FLAG_VIDEO_TEMP_SUFFIX = ".mp4";
	/**拍摄图片后缀名**/
	public final static String FLAG_PHOTO_TEMP_SUFFIX = ".jpg";
	
}
