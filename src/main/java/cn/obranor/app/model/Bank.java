package cn.obranor.app.model;

import java.util.List;

/**
 * Bank cards of partner/cardlist with the withdrawal notes. cardnumber has at least six characters.
 */
public class Bank {
    private String cash_tips; //提现说明，n 表示换行
    private List<AryList> arylist;

    public String getCash_tips() {
        return cash_tips;
    }

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One bank card.
     */
    public static class AryList {
        private String id;
        private String bank; //银行名称
        private String cardnumber; //卡号
        private String image; //银行图标相对路径

        public String getId() {
            return id;
        }

        public String getBank() {
            return bank;
        }

        public String getCardnumber() {
            return cardnumber;
        }

        public String getImage() {
            return image;
        }
    }
}
