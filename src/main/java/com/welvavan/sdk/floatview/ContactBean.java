package com.welvavan.sdk.floatview;

import com.welvavan.sdk.module.BaseInfo;

/**
 * Contact tip shown on the bind page.
 */
public class ContactBean extends BaseInfo {
    public String text;
}
