/*
 * Installs itself as the process-wide default uncaught-exception handler. When a thread dies, it
 * shows a Toast from a new Looper thread and gathers the app version and Build fields into a
 * shared map. It writes that map, with the stack trace and cause chain, to a timestamped log file,
 * then kills the process after three seconds. init must run before any crash, because it sets the
 * Context and log directory that the crash path reads.
 */
package com.rennevan.applib.crash;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import com.rennevan.applib.config.PathConfig;
import com.rennevan.applib.log.Logger;
import com.rennevan.applib.util.DeviceIdUtil;
import com.rennevan.applib.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Holds the handler that was the default before init replaced it, so uncaughtException can
	 * delegate to it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance;
	/**
	 * Filled by collectDeviceInfo and read by saveCrashInfo; a key written twice keeps the later
	 * value, so repeated collection overwrites entries rather than adding duplicates.
	 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private String logDir;
	private Context context;
	
	private CrashHandler() {
	}

	public static CrashHandler getInstance() {

		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	private boolean handleException(final Throwable throwable) {

		if (throwable != null) {
			// The Toast gets its own thread with Looper.prepare and Looper.loop because Toast
			// needs a Looper on the calling thread, and the crashing thread may be one whose loop
			// can no longer run.
			new Thread() {
				public void run() {
					Looper.prepare();
					Toast.makeText(context, "很抱歉,程序出现异常,即将退出" + throwable.toString(),
							Toast.LENGTH_LONG).show();

					Looper.loop();
				}
			}.start();

			collectDeviceInfo(context);
			saveCrashInfo(throwable);
		}

		return true;
	}

	
	/**
	 * Writes the device map first, then the trace text, and returns the written file name, or null
	 * when the directory or file can't be written.
	 */
	private String saveCrashInfo(Throwable throwable) {
		StringBuffer infoBuffer = new StringBuffer();

		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			infoBuffer.append(key).append("=").append(value).append("\n");
		}

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);

		throwable.printStackTrace(printWriter);
		Throwable cause = throwable.getCause();

		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		printWriter.close();
		String errorMsg = writer.toString();
		infoBuffer.append(errorMsg);
		long timestamp = System.currentTimeMillis();
		// Name pattern is crash-<yyyy-MM-dd-HH-mm-ss>-<epoch millis>.log; the millisecond part
		// keeps two crashes within the same second in separate files.
		String fileName = "crash-" + dateFormat.format(new Date()) + "-" + timestamp + ".log";

		try {
			FileUtil.mkdirs(logDir);
			// The path is logDir and fileName joined as plain strings, with no separator added
			// between them.
			FileOutputStream errOut = new FileOutputStream(logDir+fileName);
			try {
				errOut.write(infoBuffer.toString().getBytes());
			} finally {
				errOut.close();
			}
			return fileName;
		} catch (FileNotFoundException e) {
			Logger.error("CrashHandler-saveCrashInfoToFile-FileNotFoundException-e>", e);
		} catch (IOException e) {
			Logger.error("CrashHandler-saveCrashInfoToFile-IOException-e>", e);
		}
		
		return null;
	}

	/**
	 * Sets the context and log directory that handleException and saveCrashInfo use, saves the
	 * previous default handler, and only then installs this one.
	 */
	public void init(Context ctx) {
		this.context = ctx;
		this.logDir = FileUtil.getRootPath()+File.separator+PathConfig.errorDir;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void collectDeviceInfo(Context ctx) {

		String[] versionInfo = DeviceIdUtil.getVersionInfo();
		if (versionInfo != null) {
			deviceInfo.put("versionName", versionInfo[0]);
			deviceInfo.put("versionCode", versionInfo[1]);
		}

		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				// Build's fields are static, so the object passed to get is ignored; setAccessible
				// lets non-public fields be read as well.
				deviceInfo.put(field.getName(), field.get("").toString());
			} catch (IllegalArgumentException e) {
				Logger.error("CrashHandler-collectCrashDeviceInfo-IllegalArgumentException-e>", e);
			} catch (IllegalAccessException e) {
				Logger.error("CrashHandler-collectCrashDeviceInfo-IllegalAccessException-e>", e);
			}

		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The three-second pause gives the Toast thread time to show its message before
				// the process is killed.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Logger.error("CrashHandler-uncaughtException-Exception-e>", e);
			}

			Process.killProcess(Process.myPid());
			System.exit(0);
		}

	}

}
