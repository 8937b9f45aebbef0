// Stand-in for the Weibo SDK: Weibo's answer to a share. Weibo is never installed here, so none ever comes.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
