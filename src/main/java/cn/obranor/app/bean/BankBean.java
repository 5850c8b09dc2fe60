package cn.obranor.app.bean;

import java.io.Serializable;

/**
 * A payment card of /v5/merchant/getBanks (returndata is a JSON array of these). Serializable
 * because it is passed to PayResultActivity as an Intent extra.
 */
public class BankBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id; //数据库里的记录id
    private String bankName; //开户行名称
    private String accNo; //卡号

    /**
     * Bank name followed by the last four digits of the card, e.g. "招商银行(尾号1234)". Without a card
     * number only the bank name is returned.
     */
    public String createUIBankMessage() {
        String bank = bankName == null ? "" : bankName;
        if (accNo == null || accNo.trim().isEmpty()) {
            return bank;
        }
        String no = accNo.trim();
        String tail = no.length() > 4 ? no.substring(no.length() - 4) : no;
        return bank + "(尾号" + tail + ")";
    }
}
