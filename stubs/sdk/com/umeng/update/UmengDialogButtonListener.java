package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's dialog button listener (not served by any Maven
 * repository). The stand-in shows no dialog, so it is never called.
 */
public interface UmengDialogButtonListener {
	void onClick(int status);
}
