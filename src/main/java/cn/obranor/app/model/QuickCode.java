package cn.obranor.app.model;

import java.util.List;

/**
 * Trades of one quick pay code (code/trade_list). The list key is arylist, read with getArylist().
 */
public class QuickCode {
    private List<ArylistBean> arylist;

    public List<ArylistBean> getArylist() {
        return arylist;
    }

    /**
     * One trade.
     */
    public static class ArylistBean {
        private String trade_time; //交易时间
        private String price; //交易金额
        private String volume; //收益

        public String getTrade_time() {
            return trade_time;
        }

        public String getPrice() {
            return price;
        }

        public String getVolume() {
            return volume;
        }
    }
}
