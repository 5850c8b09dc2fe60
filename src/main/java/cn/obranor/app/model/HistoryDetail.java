/*
 * Holds one order of machine/historydetail: the order header, the receiver and delivery details,
 * and its goods lines in goodsList. Values are filled by parsing the reply JSON, so each field
 * name, including the camelCase trackNumber and goodsList, must match its key exactly, and a
 * renamed field is left unset.
 */
package cn.obranor.app.model;

import java.util.List;

/**
 * One order of machine/historydetail. The camelCase keys are trackNumber and goodsList.
 */
public class HistoryDetail {
    private String ordersn; //订单号
    private String contact; //收货人
    private String telephone; //联系电话
    private String address; //收货地址
    private String addtime; //下单时间
    private String payment; //支付方式
    private String shipment; //配送方式
    private String trackNumber; //物流信息
    /**
     * sum is the item count kept as text, while price is the order total in yuan as a float.
     */
    private String sum; //商品件数
    private float price; //合计（元）
    private List<Goods> goodsList;

    public String getOrdersn() {
        return ordersn;
    }

    public String getContact() {
        return contact;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getAddress() {
        return address;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getPayment() {
        return payment;
    }

    public String getShipment() {
        return shipment;
    }

    public String getTrackNumber() {
        return trackNumber;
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

    /**
     * One goods line of the order.
     */
    public static class Goods {
        private String image; //图片相对路径
        private String name; //商品名称
        private String number; //数量
        /**
         * Here price is the unit price of one goods line, unlike the order total in the outer
         * price field.
         */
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
