// Stand-in for the Weibo SDK: receivers of Weibo's answers. Weibo is never installed here, so none is called.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {

		void onResponse(BaseResponse baseResp);
	}
}
