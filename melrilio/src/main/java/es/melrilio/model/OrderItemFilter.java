/*
 * Sort choices, each pairing a title resource with an integer key; toOrderItembyKey turns a stored
 * key back into a choice.
 */
package es.melrilio.model;

import es.melrilio.R;

public enum OrderItemFilter {
    DISCOUNT(R.string.order_by_discount, 0), END_DATE(R.string.order_by_end_date, 1), DISCARD(R.string.order_discard, 2);

    private int titleId;
    private int orderItemKey;

    private OrderItemFilter(int titleId, int orderItemKey) {
        this.titleId = titleId;
        this.orderItemKey = orderItemKey;
    }

    public int getTitleId() {
        return titleId;
    }

    private int getOrderItemKey() {
        return orderItemKey;
    }

    public static OrderItemFilter toOrderItembyKey(int orderItemKey) {
        for (OrderItemFilter orderFilter : values()) {
            // Keys 0, 1 and 2 give DISCOUNT, END_DATE and DISCARD; any other number also gives
            // DISCARD.
            if (orderFilter.getOrderItemKey() == orderItemKey) {
                return orderFilter;
            }
        }
        return DISCARD;
    }

}
