/*
 * Turns an integer price and a discount string on a ten-point scale into a discounted integer
 * price: the string becomes a fraction of 1 and the product is rounded up to a whole number.
 */
package app.pay.order;

import app.util3.Logger;
import app.util3.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 计算支付价格
 */
public final class DiscountCalculator {
    //计算基数
    private static final BigDecimal RATE_SCALE = new BigDecimal("10");

    public static int calculateDiscountPrice(int originPrice, String discountStr) {
        BigDecimal originPriceDecimal = new BigDecimal(originPrice);
        BigDecimal discountDecimal = parseDiscountRate(discountStr);
        Logger.debug("discountDecimal=", discountDecimal);
        // Example: price 999 with "8" gives 999 × 0.8 = 799.2, and RoundingMode.UP turns that into
        // 800, so any fraction goes up to the next whole unit.
        BigDecimal finalPrice = originPriceDecimal.multiply(discountDecimal).setScale(0, RoundingMode.UP);
        Logger.debug("discount price=", finalPrice.intValue());
        return finalPrice.intValue();
    }

    private static BigDecimal parseDiscountRate(String discountStr) {
        BigDecimal discountDecimal;
        if (StringUtil.isNumeric(discountStr)) {
            discountDecimal = new BigDecimal(discountStr);
        } else {
            // A non-numeric string falls back to 10, which divides to 1 and leaves the price
            // unchanged.
            discountDecimal = RATE_SCALE;
        }
        // Dividing by 10 always gives a terminating decimal, so divide without a scale can't throw
        // here.
        return discountDecimal.divide(RATE_SCALE);
    }
}
