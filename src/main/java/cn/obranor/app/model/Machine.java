/*
 * Holds one order's contact and delivery details, plus a two-level list: each Products group has a
 * name and its own list of Product_list entries, one per package. Products and Product_list are
 * inner classes, not static ones. Each instance is therefore tied to an enclosing Machine or
 * Products object and must be created through it. Every value, the unit price included, is kept as
 * a String, so any arithmetic needs parsing first.
 */
package cn.obranor.app.model;

import java.util.List;

public class Machine {
    private String partner_name;   //合伙人姓名
    private String partner_tel;    //合伙人电话
    private String delivery_way;   //配送方式
    private String delivery_time;    //配送时间
    /**
     * There is a getter but no setter, so only code that writes the field directly can fill it;
     * until then getProducts returns null.
     */
    private List<Products> products;

    public String getPartner_name() {
        return partner_name;
    }

    public void setPartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    public String getPartner_tel() {
        return partner_tel;
    }

    public void setPartner_tel(String partner_tel) {
        this.partner_tel = partner_tel;
    }

    public String getDelivery_way() {
        return delivery_way;
    }

    public void setDelivery_way(String delivery_way) {
        this.delivery_way = delivery_way;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
    }

    public List<Products> getProducts() {
        return products;
    }

    /**
     * Because this is an inner class, it is created as machine.new Products(). Each instance keeps
     * a reference to its Machine even though it reads no Machine field.
     */
    public class Products {
        private String product_name;
        private List<Product_list> product_list;

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        /**
         * Like products above, this list has no setter, so it reads null until something assigns
         * the field directly.
         */
        public List<Product_list> getProduct_list() {
            return product_list;
        }

        /**
         * One package in a Products group. Being inner, it is created through a Products instance,
         * as products.new Product_list().
         */
        public class Product_list {
            private String goods_id;
            private String goods_name; //机器型号
            private String icon;  //机器图标
            private String meal_name;    //套餐名
            private String meal_number;  //套餐编号
            /**
             * The price is text, so comparing two prices as Strings orders them by character: "9"
             * sorts after "10". Parse the values before comparing or summing them.
             */
            private String unit_price;  //套餐单价
            private String meal_remark; //套餐备注

            public String getGoods_name() {
                return goods_name;
            }

            public void setGoods_name(String goods_name) {
                this.goods_name = goods_name;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getMeal_name() {
                return meal_name;
            }

            public void setMeal_name(String meal_name) {
                this.meal_name = meal_name;
            }

            public String getMeal_number() {
                return meal_number;
            }

            public void setMeal_number(String meal_number) {
                this.meal_number = meal_number;
            }

            public String getUnit_price() {
                return unit_price;
            }

            public void setUnit_price(String unit_price) {
                this.unit_price = unit_price;
            }

            public String getMeal_remark() {
                return meal_remark;
            }

            public void setMeal_remark(String meal_remark) {
                this.meal_remark = meal_remark;
            }

            public String getGoods_id() {
                return goods_id;
            }

            public void setGoods_id(String goods_id) {
                this.goods_id = goods_id;
            }
        }
    }
}
