package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage (not served by any Maven repository): the fields
 * the app fills in for a share.
 */
public class WXMediaMessage {
	/** What a message carries (here only a web page). */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
