package cn.obranor.app.model;

import java.util.List;

/**
 * Shipping addresses of partner/address. isdefault is 1 for the default address.
 */
public class Address {
    private int count; //地址数量
    private List<AryList> arylist;

    public int getCount() {
        return count;
    }

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One shipping address.
     */
    public static class AryList {
        private int id; //地址id
        private String contact; //收货人
        private String mobile; //联系电话
        private String area; //省市区
        private String address; //详细地址
        private int isdefault; //1 默认地址

        public int getId() {
            return id;
        }

        public String getContact() {
            return contact;
        }

        public String getMobile() {
            return mobile;
        }

        public String getArea() {
            return area;
        }

        public String getAddress() {
            return address;
        }

        public int getIsdefault() {
            return isdefault;
        }
    }
}
