package com.welvavan.douyupenghu.wxapi;

/** WeChat delivers pay results to <package>.wxapi.WXPayEntryActivity; WXEntryActivity handles them (type 5). */
public class WXPayEntryActivity extends WXEntryActivity {
}
