package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's update listener (not served by any Maven repository).
 * Status 0 means an update is available; the stand-in answers UmengUpdateAgent.STATUS_NO_UPDATE.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
