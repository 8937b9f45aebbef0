// Stand-in for the Weibo SDK: the content of a share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
}
