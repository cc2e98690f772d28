/*
 * Serializable set of purchase values for a member order, built by MemberPayRequest.toMemberParam.
 * Every field except reason is public and written directly, and toString renders the values as
 * text.
 */
package com.meta.android.mpg.shared.data.model;

import java.io.Serializable;

public class MemberParam implements Serializable {
    public int price;
    public String productCode;
    public String productName;
    public String memberType;
    public String happyCoin;
    /**
     * toMemberParam copies MemberPayRequest.payType into this field and sets productCount to 1.
     */
    public int payChannel;
    public int productCount;
    public String sceneCode;
    public String cpExtra;
    private String reason;


    @Override
    public String toString() {
        return "MemberParam{" +
                "price=" + price +
                ", productCode='" + productCode + '\'' +
                ", productName='" + productName + '\'' +
                ", memberType='" + memberType + '\'' +
                ", happyCoin='" + happyCoin + '\'' +
                ", payChannel=" + payChannel +
                ", sceneCode='" + sceneCode + '\'' +
                ", cpExtra='" + cpExtra + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
