package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's IUiListener (not served by any Maven repository): the outcome
 * of a QQ / Qzone share.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
