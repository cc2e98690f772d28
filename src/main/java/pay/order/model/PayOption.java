/*
 * Plain data for a pay option: label, amount range, count and checked state.
 */
package pay.order.model;

public class PayOption {

    public String label;
    public int minAmount;
    public int maxAmount;
    public int count = 0;
    public boolean checked = false;
}
