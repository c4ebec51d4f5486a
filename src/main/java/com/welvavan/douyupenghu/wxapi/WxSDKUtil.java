/*
 * Holds one static WeChat SDK API object and builds the requests the app sends through it: login
 * auth, payment, and shares of text, image, music, video and web pages. init must run before any
 * other method, because each of them calls getAPI().sendReq and getAPI returns null until init has
 * run. The share methods that take an image path load that file from disk, shrink it to a
 * thumbSize square PNG and attach it as the thumbnail. WXEntryActivity uses the same API object to
 * receive the responses, and log lines and some failures go to the Unity "[Login]" object.
 */
package com.welvavan.douyupenghu.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

/**
 * Describe:微信SDK方法集合
 */
public class WxSDKUtil {
	/**
	 * Set only by init and shared by every method here and by WXEntryActivity; it stays null until
	 * init has run.
	 */
	private static IWXAPI api;

	/**
	 * Makes init run only once, so a later call keeps the first API object and does not register
	 * again.
	 */
	static boolean initSign = false;
	//微信APPID
	static String APP_ID = "YOUR_WX_APP_ID";
	//缩略图尺寸
	static int thumbSize = 120;

	/**
	 * 初始化微信SDK
	 */
	public static void init(Context context) {
		if (!initSign) {
			initSign = true;
			// The third argument is the SDK's signature-check flag, which is turned on here.
			api = WXAPIFactory.createWXAPI(context, APP_ID, true);
			api.registerApp(APP_ID);
		}

	}

	/**
	 * 获取WX-API
	 */
	public static IWXAPI getAPI() {
		return api;
	}

	/**
	 * Asks for login with the "snsapi_userinfo" scope; the outcome arrives in
	 * WXEntryActivity.onResp, which forwards only the code or the error code.
	 */
	public static void sendAuth() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_auth";
		WxSDKUtil.getAPI().sendReq(req);
	}

	/**
	 * 判断微信是否安装
	 *
	 */
	public static boolean isWXAppInstalled() {
		return WxSDKUtil.getAPI().isWXAppInstalled();
	}

	/**
	 * Logs every field to Unity, then builds a PayReq from the caller's values plus APP_ID. Any
	 * exception while building or sending is caught and reported as a log line instead of being
	 * thrown, and the payment result arrives later in WXEntryActivity as a COMMAND_PAY_BY_WX
	 * response.
	 */
	public static void pay(String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {

		String info ="appId:" + APP_ID +
				"  partnerId:" + partnerId +
				"  prepayId:" + prepayId +
				"  packageValue:" + packageValue +
				"  nonceStr:" + nonceStr+
				"  timeStamp:" + timeStamp +
				"  sign:" + sign ;
		UnityPlayer.UnitySendMessage("[Login]", "OnPrintLog", "接收到微信支付请求 " + info);

		try {
			PayReq request = new PayReq();
			request.appId = APP_ID;
			request.partnerId = partnerId;
			request.prepayId = prepayId;
			request.packageValue = packageValue;
			request.nonceStr = nonceStr;
			request.timeStamp = timeStamp;
			request.sign = sign;
			WxSDKUtil.getAPI().sendReq(request);
		} catch (Exception e) {
			UnityPlayer.UnitySendMessage("[Login]", "OnPrintLog", "微信支付失败 " + e.toString());
		}
	}

	/**
	 * 文字分享
	 */
	public static void shareMessage(int scene, String message) {
		// The same text is used both as the message body and as its description; scene picks where
		// the share goes.
		WXTextObject textObject = new WXTextObject();
		textObject.text = message;

		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = textObject;
		mediaMessage.description = message;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tags the request with a time-based id, built as shown in buildTransaction.
		req.transaction = buildTransaction("message");
		req.message = mediaMessage;
		req.scene = scene;

		WxSDKUtil.getAPI().sendReq(req);
	}

	/**
	 * 图片分享
	 */
	public static void shareImage(int scene, String imgPath) throws FileNotFoundException {
		
		// A missing or undecodable file gives null here, and that case is reported to Unity
		// further down instead of sending a request.
		Bitmap bmp = getDiskBitmap(imgPath);
		WXImageObject imageObject = new WXImageObject(bmp);

		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = imageObject;
		
		if (bmp != null) {
			// The thumbnail is always thumbSize by thumbSize whatever the aspect ratio, so a
			// 1080x1920 picture becomes 120x120.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
			bmp.recycle();
			// Passing true makes bmpToByteArray recycle thumbBmp after encoding it.
			mediaMessage.thumbData = bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("image");
			req.message = mediaMessage;
			req.scene = scene;

			WxSDKUtil.getAPI().sendReq(req);
		} else {
			UnityPlayer.UnitySendMessage("[Login]", "OnShareMessageFailed", "分享失败,找不到该图");
		}


	}

	/**
	 * 音乐分享
	 *
	 * @param filePath    音频地址或者下载地址
	 * @param musicTitle  分享的消息标题
	 * @param description 分享消息的描述
	 * @param imagePath   分享的图片sdcard 的存储路径
	 */
	public static void shareMusic(int scene, String filePath, String musicTitle, String description, String imagePath) {
		WXMusicObject musicObject = new WXMusicObject();
		musicObject.musicUrl = filePath;

		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = musicObject;
		mediaMessage.title = musicTitle;
		mediaMessage.description = description;

		// The thumbnail is optional here: if imagePath does not load, the music share is still
		// sent, just without thumbData.
		Bitmap bmp = getDiskBitmap(imagePath);
		if (bmp != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
			bmp.recycle();
			mediaMessage.thumbData = bmpToByteArray(thumbBmp, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = mediaMessage;
		req.scene = scene;

		WxSDKUtil.getAPI().sendReq(req);
	}

	/**
	 * 视频分享
	 *
	 * @param filePath    视频地址或者下载地址
	 * @param videoTitle  分享的消息标题
	 * @param description 分享消息的描述
	 * @param imagePath   分享的图片sdcard 的存储路径
	 */
	public static void shareVideo(int scene, String filePath, String videoTitle, String description, String imagePath) {
		WXVideoObject videoObject = new WXVideoObject();
		videoObject.videoUrl = filePath;

		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = videoObject;
		mediaMessage.title = videoTitle;
		mediaMessage.description = description;

		// As in shareMusic, a missing thumbnail image does not stop the video share from being
		// sent.
		Bitmap bmp = getDiskBitmap(imagePath);
		if (bmp != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
			bmp.recycle();
			mediaMessage.thumbData = bmpToByteArray(thumbBmp, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = mediaMessage;
		req.scene = scene;

		WxSDKUtil.getAPI().sendReq(req);
	}

	/**
	 * 链接分享
	 *
	 * @param shareUrl     URL
	 * @param shareText    分享的消息标题
	 * @param textcontent  分享消息的描述
	 * @param thumPath     分享的图片sdcard 的存储路径
	 */
	public static void shareWebpage(int scene, String shareUrl, String shareText, String textcontent, String thumPath) {
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = shareUrl;

		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = webpageObject;
		mediaMessage.title = shareText;
		mediaMessage.description = textcontent;

		// As in shareMusic, a missing thumbnail image does not stop the web page share from being
		// sent.
		Bitmap bmp = getDiskBitmap(thumPath);
		if (bmp != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, thumbSize, thumbSize, true);
			bmp.recycle();
			mediaMessage.thumbData = bmpToByteArray(thumbBmp, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = mediaMessage;
		req.scene = scene;

		WxSDKUtil.getAPI().sendReq(req);
	}

	/**
	 * 获取需要分享的图片
	 */
	public static Bitmap getDiskBitmap(String pathString) {
		// Returns null when the file does not exist, when decodeFile cannot decode it, or when any
		// exception is raised, such as the NullPointerException from new File(null).
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if(file.exists())
				bitmap = BitmapFactory.decodeFile(pathString);

		} catch (Exception e) {
		}
		return bitmap;
	}

	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect; the whole bitmap is encoded
		// into the in-memory stream before the recycle below.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static String buildTransaction(final String type) {
		// Appends the current epoch milliseconds to the type, so "image" at 1234 ms gives
		// "image1234"; a null type gives just the number.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
