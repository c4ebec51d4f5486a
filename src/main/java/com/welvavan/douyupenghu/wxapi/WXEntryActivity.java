/*
 * Receives the result of each request sent through the shared WxSDKUtil API and reports it to the
 * Unity "[Login]" object. Auth responses carry the auth code or the error code. Share responses
 * map to succeed, cancel or fail, and pay responses carry their error code. The activity closes
 * itself once it has reported.
 */
package com.welvavan.douyupenghu.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.unity3d.player.UnityPlayer;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WxSDKUtil.init must have run before this, because getAPI returns the static field that
        // init sets; handleIntent then calls back onReq or onResp on this activity.
        WxSDKUtil.getAPI().handleIntent(getIntent(), this);
    }


	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {

		UnityPlayer.UnitySendMessage("[Login]", "OnPrintLog", "安卓原生Log，微信请求回调  :" + resp.getType());

		if (resp instanceof SendAuth.Resp) {
			// On success the auth code string is sent as the message body; on failure the numeric
			// error code is sent as its decimal string.
			if (((SendAuth.Resp) resp).errCode == BaseResp.ErrCode.ERR_OK) {
				UnityPlayer.UnitySendMessage("[Login]", "OnWxAuthSucceed", ((SendAuth.Resp) resp).code);
			} else {
				UnityPlayer.UnitySendMessage("[Login]", "OnWxAuthFail", String.valueOf(((SendAuth.Resp) resp).errCode));
			}
		}

		/** 分享- 回调通知*/
		if (resp instanceof SendMessageToWX.Resp) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				UnityPlayer.UnitySendMessage("[Login]", "OnWxShareSucceed", "分享成功");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				UnityPlayer.UnitySendMessage("[Login]", "OnWxShareCancel", "分享取消");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// ERR_AUTH_DENIED, and every code other than OK and user cancel, falls through to the
			// fail message.
			default:
				UnityPlayer.UnitySendMessage("[Login]", "OnWxShareFail", "分享失败");
				break;
			}
		}

		/** 支付- 回调通知*/
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) { // 支付回调类型
			UnityPlayer.UnitySendMessage("[Login]", "OnWxPay", "onPayFinish,errCode=" + resp.errCode);
		}

		// This runs after any response, whether or not one of the branches above matched.
		finish();
	}




}
