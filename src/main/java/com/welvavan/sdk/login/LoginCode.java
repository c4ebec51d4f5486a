/*
 * Wraps a login result Code with an optional message. The constructors are private, so instances
 * come only from the static factories. isSucc and isCancle test for Code.OK and
 * Code.ERR_USER_CANCLE, and createCode turns a raw integer into a result.
 */
package com.welvavan.sdk.login;

import com.welvavan.sdk.Code;

public class LoginCode
{
	private Code code;

	private String message;

	/**
	 * The message stays null with this constructor.
	 */
	private LoginCode(Code code)
	{
		this.code = code;
	}

	private LoginCode(Code code, String message)
	{
		this.message = message;
		this.code = code;
	}

	public Code getCode()
	{
		return this.code;
	}

	public String getMessage()
	{
		return this.message;
	}

	public boolean isSucc()
	{
		return code == Code.OK;
	}
	
	/**
	 * True only for ERR_USER_CANCLE, so a cancel is never reported as success.
	 */
	public boolean isCancle()
	{
		return code == Code.ERR_USER_CANCLE;
	}

	public static LoginCode createClientError(String message)
	{
		return new LoginCode(Code.ERR_CLIENT, message);
	}

	public static LoginCode createServerError(String message)
	{
		return new LoginCode(Code.ERR_SERVER, message);
	}

	public static LoginCode createError(Code errCode, String message)
	{
		return new LoginCode(errCode, message);
	}
	
	public static LoginCode createSuccCode()
	{
		return new LoginCode(Code.OK, "登录成功");
	}
	
	/**
	 * Checks the integer against each listed Code's Value() in order, and the first match wins.
	 * ERR_PARA, ERR_CLIENT and ERR_SERVER replace the caller's message with fixed texts, the other
	 * matches keep it, and any unmatched value becomes ERR_UNKNOWN with a fixed text. Unlike
	 * BindCode.createCode, this also maps ERR_PARA, ERR_STATUS_OUTDATE, ERR_USER_CANCLE and
	 * ERR_NOTLOGIN, but not ERR_BIND_OTHER, and it drops the message for ERR_CLIENT.
	 */
	public static LoginCode createCode(int code, String message)
	{
		if (code == Code.ERR_DEFINE.Value())
			return createError(Code.ERR_DEFINE, message);
		else if (code == Code.ERR_PARA.Value())
			return createError(Code.ERR_PARA, "参数不合法");
		else if (code == Code.ERR_PATCH_ERROR.Value())
			return createError(Code.ERR_PATCH_ERROR, message);
		else if (code == Code.ERR_PATCH_NULL.Value())
			return createError(Code.ERR_PATCH_NULL, message);
		else if (code == Code.ERR_CLIENT.Value())
			return createError(Code.ERR_CLIENT, "客户端登录错误");
		else if (code == Code.ERR_SERVER.Value())
			return createError(Code.ERR_SERVER, "登录服务器错误");
		else if(code == Code.ERR_STATUS_OUTDATE.Value())
			return createError(Code.ERR_STATUS_OUTDATE, message);
		else if(code == Code.ERR_USER_CANCLE.Value())
			return createError(Code.ERR_USER_CANCLE, message);
		else if (code == Code.ERR_NOTLOGIN.Value())
			return createError(Code.ERR_NOTLOGIN, message);
		else
			return createError(Code.ERR_UNKNOWN, "登录未知错误");
	}
}
