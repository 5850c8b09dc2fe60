package cn.obranor.app.bean;

import java.util.List;

/**
 * Exchangeable goods of /v4/Activity/goodsList. id and type are sent back by Activity/itgExchange.
 */
public class ExchangeMachineBean {
    private List<MachineBean> list;

    public List<MachineBean> getList() {
        return list;
    }

    /**
     * One exchangeable goods item.
     */
    public static class MachineBean {
        private String id; //商品id
        private String name; //名称
        private String image; //图片地址
        private String integral; //所需积分
        private String price; //价格（积分）
        private String type; //类型

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getIntegral() {
            return integral;
        }

        public String getPrice() {
            return price;
        }

        public String getType() {
            return type;
        }
    }
}
