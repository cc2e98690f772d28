package com.meta.android.mpg.payment.model;

/**
 * The game's order for one payment, passed to PayManager.pay. price is in fen; productCode,
 * cpOrderId, productName and a price above 0 are required.
 */
public class PayInfo {
    private String cpOrderId;
    private String productCode;
    private String productName;
    private int productCount;
    private int price;
    private String cpExtra;

    public PayInfo(String cpOrderId, String productCode, String productName, int productCount, int price, String cpExtra) {
        this.cpOrderId = cpOrderId;
        this.productCode = productCode;
        this.productName = productName;
        this.productCount = productCount;
        this.price = price;
        this.cpExtra = cpExtra;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductCount() {
        return productCount;
    }

    public int getPrice() {
        return price;
    }

    public String getCpExtra() {
        return cpExtra;
    }
}
