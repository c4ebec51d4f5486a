/*
 * Wraps a result Code and an optional message for a payment outcome. Both constructors are
 * private, so instances come only from the static factories. createCode turns a numeric code into
 * a PayCode, and isSucc and isCancle test for the OK and user-cancel codes.
 */
package com.welvavan.sdk.pay;

import com.welvavan.sdk.Code;

public class PayCode
{
    private Code code;
    private String message;

    private PayCode(Code code)
    {
        this.code = code;
    }

    private PayCode(Code code, String message)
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
        return message;
    }

    public boolean isSucc()
    {
        if (code == Code.OK)
        {
            return true;
        }

        return false;
    }

    public boolean isCancle()
    {
        if (code == Code.ERR_USER_CANCLE)
        {
            return true;
        }

        return false;
    }

    public static PayCode createClientError(String msg)
    {
        return new PayCode(Code.ERR_CLIENT, msg);
    }

    public static PayCode createServerError(String msg)
    {
        return new PayCode(Code.ERR_SERVER, msg);
    }

    public static PayCode createError(Code code, String msg)
    {
        return new PayCode(code, msg);
    }

    public static PayCode createSuccCode()
    {
        return new PayCode(Code.OK, "支付成功");
    }

    public static PayCode createCode(int codeNum, String msg)
    {
        // Only ERR_DEFINE, ERR_100 and ERR_USER_CANCLE keep the caller's msg. The other known
        // codes replace it with fixed text, so a number matching ERR_PAY_FAIL with msg "timeout"
        // yields the message 支付失败, and "timeout" is dropped.
        if (codeNum == Code.ERR_DEFINE.Value())
        {
            return createError(Code.ERR_DEFINE, msg);
        }
        else if (codeNum == Code.ERR_CLIENT.Value())
        {
            return createError(Code.ERR_CLIENT, "客户端错误");
        }
        else if (codeNum == Code.ERR_SERVER.Value())
        {
            return createError(Code.ERR_SERVER, "注册服务器错误");
        }
        else if (codeNum == Code.ERR_PAY_UNCONFIRM.Value())
        {
            return createError(Code.ERR_PAY_UNCONFIRM, "支付结果确认中");
        }
        else if (codeNum == Code.ERR_PAY_FAIL.Value())
        {
            return createError(Code.ERR_PAY_FAIL, "支付失败");
        }
        else if (codeNum == Code.ERR_NEED_IDENTIFY.Value()) {
            return createError(Code.ERR_NEED_IDENTIFY, "必须实名认证后才能支付");
        }
        else if (codeNum == Code.ERR_100.Value())
        {
            return createError(Code.ERR_100, msg);
        }
        else if (codeNum == Code.ERR_USER_CANCLE.Value())
        {
            return createError(Code.ERR_USER_CANCLE, msg);
        }

        // Any number matching none of the listed codes becomes ERR_UNKNOWN with fixed text, and
        // msg is discarded.
        return createError(Code.ERR_UNKNOWN, "未知错误");
    }
}
