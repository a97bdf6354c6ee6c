/*
 * Holds one player's payment and role details (product, order, server, pay time, amount, user,
 * role, pay id, optor id and role level) and lets them be passed between Android components as a
 * Parcelable. Callers can share one lazily created instance through the static accessor or build
 * separate ones with the public constructor. The parcel constructor and writeToParcel read and
 * write the same ten fields in the same order, so the two must change together.
 */
package com.obriBex.sdk.Javabean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable{
    /**
     * Shared instance handed out by getUserinfoInstance; it stays null until that method is first
     * called.
     */
    private static UserInfo mInstance;
    public String payId;

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getOptorId() {
        return optorId;
    }

    public void setOptorId(String optorId) {
        this.optorId = optorId;
    }

    public String optorId;
    /**
     * Creates the shared instance on first call and returns that same object on every later call,
     * so a value set through it is seen by every caller.
     */
    public static UserInfo getUserinfoInstance() {
        if(mInstance==null){
            mInstance = new UserInfo();
        }
        return mInstance;
    }
    //等級
    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    /**
     * Role level, kept as a string; it travels through the parcel as the last field.
     */
    public String roleLevel;
    //产品id
    public String productId;
    //订单id
    public String orderId;
    //区服 id
    public String serverId;
    //游戏订单支付时间
    public long payTime;
    //订单金额
    public String orderMoney;
    //用户id
    public String userId;
    //游戏内角色的 Id
    public String roleId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "productId='" + productId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", payTime='" + payTime + '\'' +
                ", orderMoney='" + orderMoney + '\'' +
                ", userId='" + userId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", payId='" + payId + '\'' +
                ", optorId='" + optorId + '\'' +
                '}';
    }

    public UserInfo() {
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel; each read must match the write
     * order field by field, or values land in the wrong fields.
     */
    protected UserInfo(Parcel in) {
        productId = in.readString();
        orderId = in.readString();
        serverId = in.readString();
        // payTime is the only numeric field, so it is read as a long; it is written with writeLong
        // in the same position.
        payTime = in.readLong();
        orderMoney = in.readString();
        userId = in.readString();
        roleId = in.readString();
        payId = in.readString();
        optorId = in.readString();
        roleLevel = in.readString();
    }

    /**
     * Used by the Android framework to create instances from a parcel and to allocate typed arrays
     * of the given size.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout the protected constructor reads back.
        dest.writeString(productId);
        dest.writeString(orderId);
        dest.writeString(serverId);
        dest.writeLong(payTime);
        dest.writeString(orderMoney);
        dest.writeString(userId);
        dest.writeString(roleId);
        dest.writeString(payId);
        dest.writeString(optorId);
        dest.writeString(roleLevel);
    }
}
