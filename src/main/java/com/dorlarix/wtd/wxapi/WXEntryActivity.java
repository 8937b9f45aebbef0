/*
 * Receives callbacks from the WeChat SDK. onCreate hands the launching intent to the API, which
 * calls onReq or onResp; onResp turns the error code into a string resource, shows it as a toast
 * and closes the activity.
 */
package com.dorlarix.wtd.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dorlarix.wtd.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// The third argument turns off the SDK's signature check of the calling app.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
		api.handleIntent(getIntent(), this);
	}



	@Override
	public void onReq(BaseReq req) {
		Log.i("BaseReq", "--"+req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("-------", "----响应------"+resp.errCode+"---"+resp.errStr);
		int result = 0;
		// Any code other than success, user cancel or auth denied maps to errcode_unknown.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Log.i("----结果---", "----------"+result);
		// result holds a string resource id, so the int overload of makeText looks up the text.
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();		
	}


}
