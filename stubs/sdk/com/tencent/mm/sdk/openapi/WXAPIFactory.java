// Stand-in for the WeChat SDK: WeChat is never installed here. Shares are refused; a pay request is
// answered unpaid (ERR_COMM) by starting the app's own wxapi.WXPayEntryActivity with the EXTRA_* extras.
// A paid answer comes only from whoever starts WXPayEntryActivity with those extras and errCode 0.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	/** int: the answer's type, ConstantsAPI.COMMAND_PAY_BY_WX. */
	public static final String EXTRA_RESP_TYPE = "wxapi_stub.resp_type";
	/** int: the answer's errCode. */
	public static final String EXTRA_RESP_ERR_CODE = "wxapi_stub.resp_err_code";
	/** String: the answer's errStr. */
	public static final String EXTRA_RESP_ERR_STR = "wxapi_stub.resp_err_str";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new NoWeChat(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new NoWeChat(context);
	}

	private static class NoWeChat implements IWXAPI {
		private final Context context;

		NoWeChat(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return false;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			Intent intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_RESP_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
			intent.putExtra(EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			intent.putExtra(EXTRA_RESP_ERR_STR, "WeChat is not installed");
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra(EXTRA_RESP_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
				return false;
			}
			PayResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_RESP_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
			resp.errStr = intent.getStringExtra(EXTRA_RESP_ERR_STR);
			handler.onResp(resp);
			return true;
		}
	}
}
