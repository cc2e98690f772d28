/*
 * Reads boolean feature switches from the A/B test value source through the reflective bridge,
 * with false as the default. Any failure returns false, including a missing class, a null result
 * that fails unboxing, or a non-boolean that fails the cast.
 */
package sdk.report;

public class ControlFlags {

    public static boolean isEggPartyMakeDollEnabled() {
        try {
            Object result = ReflectiveEventBridge.getInstance().getAbTestValue("control_eggparty_make_doll", false);
            return (boolean) result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 礼包券领取校验开关
     */
    public static boolean isGiftCouponClaimVerifyEnabled() {
        try {
            Object result = ReflectiveEventBridge.getInstance().getAbTestValue("control_giftpack_coupon_claim_verification",
                    false);
            return (boolean) result;
        } catch (Exception e) {
            return false;
        }
    }

}
