/*
 * Pairs an order number with its price. The price is a float, so amounts beyond about seven
 * significant digits lose precision.
 */
package cn.obranor.app.model;

public class Order {
    private String ordersn;//订单号
    private float price;//价格

    public String getOrdersn() {
        return ordersn;
    }

    public void setOrdersn(String ordersn) {
        this.ordersn = ordersn;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
