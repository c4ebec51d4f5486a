/*
 * Plain Serializable holder for an order's details; every field, including amount, is a String,
 * and the full constructor assigns them with no checks.
 */
package com.welvavan.sdk.pay;

import java.io.Serializable;

public class OrderInfo implements Serializable
{
    public String subject;
    public String body;
    public String amount;
    public String orderNo;
    public String apkid;
    public String channel;
    public String notifyUrl;
    public String extraParam;

    public OrderInfo()
    {

    }
    
    /**
     * All eight arguments are positional Strings, so swapping two, such as orderNo and apkid,
     * still compiles but stores the wrong values.
     */
    public OrderInfo(String subject, String body, String amount, String orderNo, String apkid, String channel, String notifyUrl, String extraParam)
    {
        this.subject = subject;
        this.body = body;
        this.amount = amount;
        this.orderNo = orderNo;
        this.apkid = apkid;
        this.channel = channel;
        this.notifyUrl = notifyUrl;
        this.extraParam = extraParam;
    }
}
