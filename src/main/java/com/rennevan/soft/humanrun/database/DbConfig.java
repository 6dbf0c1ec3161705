package com.rennevan.soft.humanrun.database;

import com.rennevan.applib.AppContext;

/**
 * 数据库配置
 */
public class DbConfig {

	/* 数据库名称 */
	public static final String databaseName = AppContext.getPackageName() + ".db";

}
