/*
 * Wraps a bind result Code with an optional message and offers factories for common outcomes.
 * isSucc is true only for Code.OK, and createCode turns a raw integer into a result.
 */
package com.welvavan.sdk.login;

import com.welvavan.sdk.Code;

public class BindCode
{
	private Code code;

	private String message;

	/**
	 * The message stays null with this constructor.
	 */
	public BindCode(Code code)
	{
		this.code = code;
	}

	public BindCode(Code code, String message)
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

	public static BindCode createClientError(String message)
	{
		return new BindCode(Code.ERR_CLIENT, message);
	}

	public static BindCode createServerError(String message)
	{
		return new BindCode(Code.ERR_SERVER, message);
	}

	public static BindCode createError(Code errCode, String message)
	{
		return new BindCode(errCode, message);
	}

	public static BindCode createSuccCode()
	{
		return new BindCode(Code.OK, "绑定成功");
	}

	/**
	 * Compares the integer against each Code's Value() in turn, and the first match wins.
	 * ERR_SERVER and unmatched values drop the caller's message for a fixed text, and unmatched
	 * values become ERR_UNKNOWN. For example, a value equal to ERR_BIND_OTHER.Value() keeps its
	 * message, while ERR_PARA.Value() falls through to ERR_UNKNOWN.
	 */
	public static BindCode createCode(int code, String message)
	{
		if (code == Code.ERR_DEFINE.Value())
			return createError(Code.ERR_DEFINE, message);
		else if (code == Code.ERR_CLIENT.Value())
			return createError(Code.ERR_CLIENT, message);
		else if (code == Code.ERR_PATCH_ERROR.Value())
			return createError(Code.ERR_PATCH_ERROR, message);
		else if (code == Code.ERR_PATCH_NULL.Value())
			return createError(Code.ERR_PATCH_NULL, message);
		else if (code == Code.ERR_BIND_OTHER.Value())
			return createError(Code.ERR_BIND_OTHER, message);	
		else if (code == Code.ERR_SERVER.Value())
			return createError(Code.ERR_SERVER, "绑定服务器错误");
		else
			return createError(Code.ERR_UNKNOWN, "绑定未知错误");
	}
}
