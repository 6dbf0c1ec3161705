package com.rennevan.applib.config;

/**
 * 网络通信配置
 *
 */
public class HttpConfig {
	// 超时设置
	/**http超时间**/
	public static final int TIMEOUT_HTTP = 30000; 
	/**文件上传请求超时**/
	public static final int TIMEOUT_UPLOADFILE = 30000;
	/**下载请求超时**/	
	public static final int TIMEOUT_DOWNLOAD = 30000;
	/**是否设置cookie进行会话保持**/
	public static final boolean OPENCOOKIE = false;
	// 缓存名称
	/**响应缓存名称**/
	public static final String RESPONSE_CACHE = "humanrun_cache";
	/**响应缓存大小**/
	public static final long RESPONSE_CACHE_SIZE = 10 * 1024 * 1024;
}
