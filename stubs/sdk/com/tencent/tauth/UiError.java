package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's UiError (not served by any Maven repository). The stand-in
 * never fails a share, so none is made; the app only receives it in IUiListener.onError.
 */
public class UiError {
}
