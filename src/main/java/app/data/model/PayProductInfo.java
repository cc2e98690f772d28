package app.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Product/pay info
 */
public class PayProductInfo {
    @SerializedName("productName")
    public String productName; // product name
    @SerializedName("originalPriceText")
    public String originalPriceText; // original price display
    @SerializedName("totalPriceText")
    public String totalPriceText; // total price display
    @SerializedName("discountText")
    public String discountText; // discount text
    @SerializedName("payButtonText")
    public String payButtonText; // payment button
    @SerializedName("payAmount")
    public long payAmount; // payment amount
}
