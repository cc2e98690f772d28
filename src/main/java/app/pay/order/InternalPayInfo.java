/*
 * Copies an incoming PayInfo into an internal order record and, during construction, applies the
 * product discount from the SDK init config. originalPrice keeps the listed price and finalPrice
 * holds the discounted one. The discount is computed by DiscountCalculator, and getDiscountRate
 * reports the rate actually applied.
 */
package app.pay.order;

import com.meta.android.mpg.payment.model.PayInfo;
import sdk.core.SdkCore;

/**
 * 内部使用的订单信息
 */
public class InternalPayInfo {
    private String cpOrderId;
    private String productName;
    private String productCode;
    private int productCount;
    private int finalPrice;
    private int originalPrice;
    /**
     * Stays "10", the no-discount value, unless the constructor applies a different rate.
     */
    private String discountRate = "10";
    private String cpExtra;

    public InternalPayInfo(PayInfo pay) {
        this.cpOrderId = pay.getCpOrderId();
        this.productName = pay.getProductName();
        this.productCode = pay.getProductCode();
        this.productCount = pay.getProductCount();
        this.finalPrice = pay.getPrice();
        this.originalPrice = pay.getPrice();
        this.cpExtra = pay.getCpExtra();
        //折扣系数
        String discountRate = SdkCore.getInstance().getInitConfig().getProductDiscountOrDefault();
        // compareTo is a plain string comparison, so any text other than exactly "10" is applied;
        // for example "8" sets finalPrice to 80% of the price, rounded up.
        if ("10".compareTo(discountRate) != 0) {
            applyDiscount(discountRate);
        }
    }

    private void applyDiscount(String discount) {
        discountRate = discount;
        finalPrice = DiscountCalculator.calculateDiscountPrice(originalPrice, discount);
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public String getCpExtra() {
        return cpExtra;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getFinalPrice() {
        return finalPrice;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getProductName() {
        return productName;
    }

    @Override
    public String toString() {
        // The price printed here is finalPrice, after any discount, not originalPrice.
        return "InternalPayInfo{" +
                "cpOrderId='" + cpOrderId + '\'' +
                ", productName='" + productName + '\'' +
                ", productCode='" + productCode + '\'' +
                ", productCount=" + productCount +
                ", price=" + finalPrice +
                ", cpExtra='" + cpExtra + '\'' +
                '}';
    }
}
