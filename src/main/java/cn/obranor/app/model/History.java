package cn.obranor.app.model;

import java.util.List;

/**
 * Orders of machine/history. price is the order total; the goods key is goodsList.
 */
public class History {
    private int count; //订单总数
    private List<AryList> arylist;

    public int getCount() {
        return count;
    }

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One order.
     */
    public static class AryList {
        private String id;
        private String ordersn; //订单号
        private String sum; //商品件数
        private float price; //合计（元）
        private List<Goods> goodsList;

        public String getId() {
            return id;
        }

        public String getOrdersn() {
            return ordersn;
        }

        public String getSum() {
            return sum;
        }

        public float getPrice() {
            return price;
        }

        public List<Goods> getGoodsList() {
            return goodsList;
        }
    }

    /**
     * One goods line of an order.
     */
    public static class Goods {
        private String image; //图片相对路径
        private String name; //商品名称
        private String number; //数量
        private float price; //单价（元）

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public float getPrice() {
            return price;
        }
    }
}
