/*
 * Result codes as an enum, each constant holding a fixed int. The codes come in blocks: OK at 200,
 * local results from 300, payment from 400, and internal definitions at 3001.
 */
package com.welvavan.sdk;

public enum Code {

    ERR_100(100),
    ERR_PARA(102), // 参数错误
    ERR_NOTLOGIN(103), // 未登录
    ERR_DEFINE(104),
    ERR_TOKEN_OUTDATE(105),
    ERR_PATCH_ERROR(106),
    ERR_PATCH_NULL(107),
    ERR_NOTBIND(108),
    ERR_OPENID(109),
    ERR_QQ(110),

    OK(200),
    ERR_STATUS_OUTDATE(210),
    ERR_BIND_OTHER(211),

    // 本地接口返回值
    ERR_UNKNOWN(300),
    ERR_CLIENT(301),
    ERR_SERVER(302),
    ERR_USER_CANCLE(303),

    // payment
    ERR_PAY_TOKEN(400),
    ERR_PAY_UNCONFIRM(401),
    ERR_PAY_FAIL(402),
    ERR_FINDPWD_OK(403),
    ERR_NEED_IDENTIFY(404),

    // inner define 内部定义结果
    STATUS_TIP_BIND(3001), // 提示手机QQ绑定
    ;

    private int m_val;

    Code(int _val) {
        this.m_val = _val;
    }

    /**
     * Returns the number given in the constructor, for example 200 for OK. This is not ordinal(),
     * which counts declaration position.
     */
    public int Value() {
        return this.m_val;
    }
}
