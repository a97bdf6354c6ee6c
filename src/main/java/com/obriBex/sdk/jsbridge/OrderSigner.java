package com.obriBex.sdk.jsbridge;

import com.obriBex.sdk.Javabean.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The developer payload of a Google Play purchase, read back when the purchase returns.
 */
public class OrderSigner {

    /**
     * A getter that returns null drops its key, because JSONObject.put with a null value removes
     * the name. The keys must match what is read when the purchase returns.
     */
    public static String buildPayInfo(UserInfo userInfo) throws JSONException {
        JSONObject payInfo = new JSONObject();
        payInfo.put("orderId", userInfo.getOrderId());
        payInfo.put("orderMoney", userInfo.getOrderMoney());
        payInfo.put("roleId", userInfo.getRoleId());
        payInfo.put("serverId", userInfo.getServerId());
        payInfo.put("userId", userInfo.getUserId());
        return payInfo.toString();
    }
}
