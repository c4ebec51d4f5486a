/*
 * Holds the payment options for an order: which channels are offered, whether payment is still
 * allowed, real-name and reauth flags, amounts, VIP and app discounts, and coupons. The static
 * helpers classify a channel id string as Alipay or WeChat by first normalising it through
 * convertChannel. The object passes between Android components as a Parcelable. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, after BaseInfo's
 * own fields.
 */
package com.welvavan.sdk.pay;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.sdk.login.data.CouponInfo;
import com.welvavan.sdk.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付渠道信息
 */
public class ChannelInfos extends BaseInfo implements Parcelable
{
    public static final String Channel_alipay_new = "alipay_new"; // 普通ali
    public static final String Channel_alipay = "alipay"; // 普通ali
    public static final String Channel_weixin_default = "weixin_h5"; // 微信

    // 是否需要实名
    public int realnameRequired;
    public String alertMsg;

    // 还能否支付，
    private int canPay;

    public int reauthEnabled;

    // 总金额
    public double totalAmount;
    // 折扣减免金额
    public double discountDecrease;
    // 是否显示VIP折扣信息
    private int hasDiscount;
    // 折扣信息
    public String discountTitle;

    // 默认优惠券Id
    public long defaultCouponId;
    /**
     * Starts empty so an object built with the no-arg constructor has a usable list; the Parcel
     * constructor replaces it.
     */
    public List<CouponInfo> couponList = new ArrayList<>();

    // 是否显示jelly折扣信息
    private int hasAppDiscount;
    public double appDiscountDecrease;
    public String appDiscountTitle;

    /**
     * Channel entries offered for payment; addDefaultChannel and setDebugChannel add to it.
     */
    public List<ChannelInfo> list = new ArrayList<>();

    public ChannelInfos()
    {
    }

    public boolean isVipDiscount()
    {
        // Only the value 1 turns the VIP discount on; 0 or any other value reads as off.
        return hasDiscount == 1;
    }

    public boolean isAppDiscount()
    {
        return hasAppDiscount == 1;
    }

    /**
     * canpay == 0，还能支付<br>
     * 其他值, 不能支付了
     */
    public boolean canPay()
    {
        // The flag is inverted: 0 means paying is still allowed, and any other value, such as 1,
        // returns false.
        return canPay == 0;
    }

    public static String convertChannel(String channelId)
    {
        // A null channelId throws NullPointerException here. Only weixin_h5 and alipay_new come
        // back unchanged; anything else, including plain "alipay", becomes the fixed "jackyMa"
        // marker.
        if (channelId.equals(Channel_weixin_default)) {
            return Channel_weixin_default;
        } else if (channelId.equals(Channel_alipay_new)) {
            return Channel_alipay_new;
        } else {
            return "jackyMa";
        }
    }

    /**
     * 普通ali
     */
    public static boolean isAlipayChannel(String channel)
    {
        String channelId = convertChannel(channel);
        // Every id except weixin_h5 and alipay_new maps to the marker, so this returns true for
        // any channel that is not weixin_h5, such as "alipay" or an unrecognised code.
        if (channelId.equals("jackyMa") || channelId.equals(Channel_alipay_new)) {
            return true;
        }

        return false;
    }

    /**
     * 微信
     */
    public static boolean isWeChatChannel(String channel)
    {
        String channelId = convertChannel(channel);
        if (channelId.equals(Channel_weixin_default)) {
            return true;
        }

        return false;
    }

    /**
     * 设置默认渠道号
     */
    public void addDefaultChannel()
    {
        // Appends without clearing, so calling it twice leaves two identical Alipay entries;
        // status 1 marks the entry as available.
        list.add(new ChannelInfo(ChannelInfos.Channel_alipay, "支付宝", 1));
    }

    /**
     * 设置DEBUG渠道号
     */
    public void setDebugChannel()
    {
        // Clearing first guarantees the list ends with exactly one Alipay entry, whatever it held
        // before.
        list.clear();
        list.add(new ChannelInfo(ChannelInfos.Channel_alipay, "支付宝", 1));
    }

    public static class ChannelInfo implements Parcelable
    {
        public int status; // 1: 可用
        public String code; // 渠道
        public String title;

        public ChannelInfo()
        {
        }

        public ChannelInfo(String code, String title, int status)
        {
            this.code = code;
            this.title = title;
            this.status = status;
        }

        /**
         * Reads code, title, status in the same order writeToParcel writes them; changing one side
         * alone misaligns every later field.
         */
        protected ChannelInfo(Parcel in)
        {
            code = in.readString();
            title = in.readString();
            status = in.readInt();
        }

        public static final Creator<ChannelInfo> CREATOR = new Creator<ChannelInfo>() {
            @Override
            public ChannelInfo createFromParcel(Parcel in)
            {
                return new ChannelInfo(in);
            }

            @Override
            public ChannelInfo[] newArray(int size)
            {
                return new ChannelInfo[size];
            }
        };

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(code);
            dest.writeString(title);
            dest.writeInt(status);
        }
    }

    protected ChannelInfos(Parcel in)
    {
        // BaseInfo's fields come first in the parcel, matching super.writeToParcel being called
        // first on the write side.
        super(in);
        realnameRequired = in.readInt();
        alertMsg = in.readString();
        canPay = in.readInt();
        reauthEnabled = in.readInt();
        // If a null list was written, writeTypedList records that and this returns null rather
        // than an empty list.
        list = in.createTypedArrayList(ChannelInfo.CREATOR);
        totalAmount = in.readDouble();
        hasDiscount = in.readInt();
        discountTitle = in.readString();
        // discountTitle is read before discountDecrease, unlike the field declaration order; the
        // read order must follow writeToParcel, not the declarations.
        discountDecrease = in.readDouble();
        defaultCouponId = in.readLong();
        couponList = in.createTypedArrayList(CouponInfo.CREATOR);
        hasAppDiscount = in.readInt();
        appDiscountTitle = in.readString();
        appDiscountDecrease = in.readDouble();
    }

    public static final Creator<ChannelInfos> CREATOR = new Creator<ChannelInfos>() {
        @Override
        public ChannelInfos createFromParcel(Parcel in)
        {
            return new ChannelInfos(in);
        }

        @Override
        public ChannelInfos[] newArray(int size)
        {
            return new ChannelInfos[size];
        }
    };

    // Parcelable
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Any field added here must be read at the matching position in the Parcel constructor, or
        // every later read gets the wrong value.
        super.writeToParcel(dest, flags);
        dest.writeInt(realnameRequired);
        dest.writeString(alertMsg);
        dest.writeInt(canPay);
        dest.writeInt(reauthEnabled);
        dest.writeTypedList(list);
        dest.writeDouble(totalAmount);
        dest.writeInt(hasDiscount);
        dest.writeString(discountTitle);
        dest.writeDouble(discountDecrease);
        dest.writeLong(defaultCouponId);
        dest.writeTypedList(couponList);

        dest.writeInt(hasAppDiscount);
        dest.writeString(appDiscountTitle);
        dest.writeDouble(appDiscountDecrease);
    }
}
