/*
 * Chinese user-facing notices about the rules on minors' gaming and on real-name ID verification.
 * Both tips build in the protocol title by concatenation, so editing it changes both.
 */
package com.welvavan.sdk;

public class HlxSdkConstants {

    public static final String ADOLESCENT_PROTECT_PROTOCOL = "《关于防止未成年人沉迷网络游戏的通知》";
    public static final String ADOLESCENT_ERR_TIP = "详情您可以点击查看相关规定：" + ADOLESCENT_PROTECT_PROTOCOL;
    public static final String IDCARD_VERIFICATION_TIP = "根据国家规定，玩家需实名认证，否则后续将无法体验游戏，" +
            "根据" + ADOLESCENT_PROTECT_PROTOCOL + "游戏用户应使用有效证件进行实名认证，我们承诺将依法保护您的个人信息安全";
}
