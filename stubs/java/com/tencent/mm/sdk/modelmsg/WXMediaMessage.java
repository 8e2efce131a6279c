// Stand-in for the WeChat SDK's WXMediaMessage: the shared message (title, text, thumbnail, object).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What the message carries (e.g. a web page). */
	public interface IMediaObject {
	}

	public String title;

	public String description;

	public byte[] thumbData;

	public WXMediaMessage(IMediaObject mediaObject) {
	}
}
