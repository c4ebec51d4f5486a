/*
 * Sends the SDK's POST requests for gifts, contacts, notices, system messages, message counts,
 * bulletins, marquee items and role data through one lazily created singleton. Each request URL is
 * tagged by toVersion with app version, platform and device id. Each form carries apk_id, plus the
 * Session token for calls tied to the user. Replies are parsed by Json into a bean and reported
 * through EventNotifyCenter under one SdkEvent id per call, with the caller's own arguments
 * appended so listeners can match replies to requests. getMsgCount and submitRoleData instead
 * update state or only log.
 */
package com.welvavan.sdk.login;

import android.net.Uri;

import com.welvavan.sdk.SdkConfig;
import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.SdkHttp;
import com.welvavan.sdk.UtilsAndroid;
import com.welvavan.sdk.floatview.BulletinBean;
import com.welvavan.sdk.floatview.ContactBean;
import com.welvavan.sdk.floatview.GiftCodeList;
import com.welvavan.sdk.floatview.GiftCodeRes;
import com.welvavan.sdk.floatview.GiftList;
import com.welvavan.sdk.floatview.MarqueeList;
import com.welvavan.sdk.floatview.MsgCountBean;
import com.welvavan.sdk.floatview.NoticeList;
import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;
import com.welvavan.sdk.framework.base.json.Json;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpMgr
{
	private static final String TAG = "HttpMgr";

	private HttpMgr()
	{
	}

	/**
	 * Holder idiom: the JVM initializes SINGLETON the first time getInstance touches this class,
	 * which gives lazy, thread-safe creation without locking.
	 */
	private static class Singleton
	{
		static HttpMgr SINGLETON = new HttpMgr();
	}

	public static HttpMgr getInstance()
	{
		return Singleton.SINGLETON;
	}

	/**
	 * Requests the gift list for the current token. index and showUI are not sent; the callbacks
	 * capture them and pass them back unchanged after the success flag and result in every
	 * EVENT_GIFT_LIST notification.
	 */
	public void getGiftList(final int index, final boolean showUI)
	{
		// The token is read once, when the request is built, not when the reply arrives.
		final String token = Session.sharedSession().getToken();

		final Map<String, String> params = new HashMap<String, String>();
		params.put("apk_id", SdkConfig.getInstance().getApkId());
		params.put("token", token);

		SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.GIFT_URL), null, params, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				GiftList result;
				try
				{
					HLog.info(TAG + ".getGiftList", "" + response);

					result = Json.parseJsonObject(response, GiftList.class);
					// A parsed reply whose isSucc is false is still forwarded as the result with
					// flag false, so listeners can read the server's error fields; only exceptions
					// and network errors send null.
					if (result != null && result.isSucc())
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_GIFT_LIST, true, result, index, showUI);
					}
					else
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_GIFT_LIST, false, result, index, showUI);

					}
				}
				catch (Exception e)
				{
					// Any exception from logging, parsing or dispatch lands here and is reported
					// as a failure with a null result, so listeners must handle null.
					HLog.error(TAG + ".getGiftList", e + "");
					EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_GIFT_LIST, false, null, index, showUI);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Network or HTTP failure gives the same event with flag false and a null result;
				// the VolleyError itself is not logged.
				EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_GIFT_LIST, false, null, index, showUI);
			}
		}, false, false);
	}

	/**
	 * Claims one gift. nGiftId is sent as gift_id and also passed back as the last EVENT_GIFT_GET
	 * argument, so listeners know which gift a reply is for.
	 */
	public void getGift(final int nGiftId)
	{
		final String token = Session.sharedSession().getToken();

		final Map<String, String> params = new HashMap<String, String>();
		params.put("apk_id", SdkConfig.getInstance().getApkId());
		params.put("token", token);
		params.put("gift_id", String.valueOf(nGiftId));

		SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.GIFT_GET_URL), null, params, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				GiftCodeRes result;
				try
				{
					HLog.info(TAG + ".getGift", "" + response);

					result = Json.parseJsonObject(response, GiftCodeRes.class);
					if (result != null && result.isSucc())
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_GIFT_GET, true, result, nGiftId);
					}
					else
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_GIFT_GET, false, result, nGiftId);
					}
				}
				catch (Exception e)
				{
					HLog.error(TAG + ".getGift", e + "");
					EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_GIFT_GET, false, null, nGiftId);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_GIFT_GET, false, null, nGiftId);
			}
		}, false, false);
	}

	/**
	 * Fetches count gift codes starting at start. type is not sent; it only rides along in
	 * EVENT_GIFT_CODE. This is the only call here that uses notifyEvent instead of
	 * notifyEventUiThread, so its listeners are not routed through the UI-thread variant.
	 */
	public void getGiftCode(final int start, final int count, final int type)
	{
		final String token = Session.sharedSession().getToken();

		final Map<String, String> params = new HashMap<String, String>();
		params.put("apk_id", SdkConfig.getInstance().getApkId());
		params.put("token", token);
		params.put("start", String.valueOf(start));
		params.put("count", String.valueOf(count));

		SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.GIFT_CODE_URL), null, params, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				GiftCodeList result;
				try
				{
					HLog.info(TAG + ".getGiftCode", "" + response);

					result = Json.parseJsonObject(response, GiftCodeList.class);
					if (result != null && result.isSucc())
					{
						EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_GIFT_CODE, true, result, type);
					}
					else
					{
						EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_GIFT_CODE, false, result, type);
					}
				}
				catch (Exception e)
				{
					HLog.error(TAG + ".getGiftCode", e + "");
					EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_GIFT_CODE, false, null, type);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				EventNotifyCenter.notifyEvent(SdkEvent.class, SdkEvent.EVENT_GIFT_CODE, false, null, type);
			}
		}, false, false);

	}

	/**
	 * Sends only apk_id and no token, and EVENT_CONTACTS_BRIEF carries just the flag and result.
	 */
	public void getContact()
	{
		final Map<String, String> params = new HashMap<String, String>();
		params.put("apk_id", SdkConfig.getInstance().getApkId());

		SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.CONTACTS_BRIEF_URL), null, params, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				ContactBean result;
				try
				{
					HLog.info(TAG + ".onResponse", "" + response);

					result = Json.parseJsonObject(response, ContactBean.class);
					if (result != null && result.isSucc())
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_CONTACTS_BRIEF, true, result);
					}
					else
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_CONTACTS_BRIEF, false, result);
					}
				}
				catch (Exception e)
				{
					HLog.error(TAG + ".getContact", e + "");
					EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_CONTACTS_BRIEF, false, null);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_CONTACTS_BRIEF, false, null);
			}
		}, false, false);
	}

	/**
	 * Requests a page of notices: apk_id, start and count, with no token. Unlike getSysMsgList,
	 * the event does not echo the index.
	 */
	public void getNoticeList(int index, int count)
	{
		final Map<String, String> params = new HashMap<String, String>();
		params.put("apk_id", SdkConfig.getInstance().getApkId());
		params.put("start", String.valueOf(index));
		params.put("count", String.valueOf(count));

		SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.NOTICE_URL), null, params, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				NoticeList result;
				try
				{
					HLog.debug(TAG + ".getNoticeList", "" + response);

					result = Json.parseJsonObject(response, NoticeList.class);
					if (result != null && result.isSucc())
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_NOTICE_LIST, true, result);
					}
					else
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_NOTICE_LIST, false, result);
					}
				}
				catch (Exception e)
				{
					HLog.error(TAG + ".getNoticeList", e + "");
					EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_NOTICE_LIST, false, null);
				}
			}

		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_NOTICE_LIST, false, null);
			}
		}, false, false);
	}

	/**
	 * Uses the same NoticeList reply shape as getNoticeList but adds the token. index is final so
	 * the callbacks can echo it in EVENT_SYSMSG_LIST, which lets a listener tell which page a
	 * reply answers.
	 */
	public void getSysMsgList(final int index, int count)
	{
		final Map<String, String> params = new HashMap<String, String>();
		params.put("apk_id", SdkConfig.getInstance().getApkId());
		params.put("start", String.valueOf(index));
		params.put("count", String.valueOf(count));
		params.put("token", Session.sharedSession().getToken());

		SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.SYSMSG_URL), null, params, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				NoticeList result;
				try
				{
					HLog.debug(TAG + ".getSysMsgList", "" + response);

					result = Json.parseJsonObject(response, NoticeList.class);
					if (result != null && result.isSucc())
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_SYSMSG_LIST, true, result, index);
					}
					else
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_SYSMSG_LIST, false, result, index);
					}
				}
				catch (Exception e)
				{
					HLog.error(TAG + ".getSysMsgList", e + "");
					EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_SYSMSG_LIST, false, null, index);
				}
			}

		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_SYSMSG_LIST, false, null, index);
			}
		}, false, false);
	}

	/**
	 * Polls the system-message count and raises no result event. Only a successful reply with
	 * sysMsgCount above zero changes anything. A zero count, failed reply, parse error or network
	 * error leaves AccountMgr untouched.
	 */
	public void getMsgCount()
	{
		final Map<String, String> params = new HashMap<String, String>();
		params.put("apk_id", SdkConfig.getInstance().getApkId());
		params.put("token", Session.sharedSession().getToken());

		SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.MSGCOUNT_URL), null, params, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				MsgCountBean result;
				try
				{
					HLog.debug(TAG + ".getMsgCount", "" + response);

					result = Json.parseJsonObject(response, MsgCountBean.class);
					if (result != null && result.isSucc())
					{
						if (result.sysMsgCount > 0)
						{
							// The count is stored before EVENT_REFRESH_FLOAT is sent, so a
							// listener that reads AccountMgr on refresh sees the new value.
							AccountMgr.getInstance().setSysCount(result.sysMsgCount);
							EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_REFRESH_FLOAT);
						}
					}
				}
				catch (Exception e)
				{
					HLog.error(TAG + ".getMsgCount", e + "");
				}
			}

		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
			}
		}, false, false);
	}

	/**
	 * Sends no token, and EVENT_BULLETIN carries only the flag and result.
	 */
	public void getBulletin()
	{
		final Map<String, String> params = new HashMap<String, String>();
		params.put("apk_id", SdkConfig.getInstance().getApkId());

		SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.BULLETIN_URL), null, params, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				BulletinBean result;
				try
				{
					HLog.debug(TAG + ".getBulletin", "" + response);

					result = Json.parseJsonObject(response, BulletinBean.class);
					if (result != null && result.isSucc())
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_BULLETIN, true, result);
					}
					else
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_BULLETIN, false, result);
					}
				}
				catch (Exception e)
				{
					HLog.error(TAG + ".getBulletin", e + "");
					EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_BULLETIN, false, null);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_BULLETIN, false, null);
			}
		}, false, false);
	}

	/**
	 * Appends app_version, platform and device_code as query parameters while keeping any query
	 * the URL already has, and Uri.Builder encodes the values. For example, path?a=1 becomes
	 * path?a=1&app_version=3.36&platform=2&device_code= followed by the device id.
	 */
	private String toVersion(String url)
	{
		Uri.Builder builder = Uri.parse(url).buildUpon();

		builder.appendQueryParameter("app_version", "3.36");
		builder.appendQueryParameter("platform", "2");
		builder.appendQueryParameter("device_code", UtilsAndroid.getDeviceId());

		return builder.toString();
	}

	/**
	 * isMarqueeManual is not sent; isManual is passed back as the last EVENT_MARQUEE_LIST argument
	 * so listeners can tell which request a reply answers.
	 */
	public void getMarqueeList(final boolean isManual)
	{
		final Map<String, String> params = new HashMap<String, String>();
		params.put("apk_id", SdkConfig.getInstance().getApkId());

		SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.MARQUEE_URL), null, params, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				MarqueeList result;
				try
				{
					HLog.info(TAG + ".getMarqueeList", "" + response);

					result = Json.parseJsonObject(response, MarqueeList.class);
					if (result != null && result.isSucc())
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_MARQUEE_LIST, true, result, isManual);
					}
					else
					{
						EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_MARQUEE_LIST, false, result, isManual);
					}
				}
				catch (Exception e)
				{
					HLog.error(TAG + ".getMarqueeList", e + "");
					EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_MARQUEE_LIST, false, null, isManual);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				EventNotifyCenter.notifyEventUiThread(SdkEvent.class, SdkEvent.EVENT_MARQUEE_LIST, false, null, isManual);
			}
		}, false, false);
	}

	/**
	 * Posts the role and zone fields with the token. No event is raised; the reply is examined
	 * only to decide whether to log it.
	 */
	public void submitRoleData(String roleId, String roleName, String roleLevel, String zoneId, String zoneName)
	{
		final String token = Session.sharedSession().getToken();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("apk_id", SdkConfig.getInstance().getApkId());
		params.put("role_id", roleId);
		params.put("role_name", roleName);
		params.put("role_level", roleLevel);
		params.put("zone_id", zoneId);
		params.put("zone_name", zoneName);
		params.put("token", token);

		SdkHttp.getInstance().performPostStringRequest(toVersion(LoginUri.ROLEDATA_URL), null, params, new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				JSONObject obj;
				int status;
				try
				{
					// A body that is not a JSON object throws JSONException, which the catch below
					// logs.
					obj = new JSONObject(response);
					// optInt returns 0 when status is missing or not numeric, so such replies are
					// logged like any status other than 1.
					status = obj.optInt("status");
					if (status != 1)
					{
						HLog.error(TAG + ".submitRoleData response: ", "" + response);
					}
				}
				catch (Exception e)
				{
					HLog.error(TAG + ".submitRoleData ", e + "");
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				HLog.error(TAG + ".submitRoleData ", error + "");
			}
		}, false, false);
	}
}
