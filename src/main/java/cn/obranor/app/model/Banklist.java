/*
 * Holds the supported banks of system/banklist as a list of name and icon pairs, filled by parsing
 * the reply JSON whose keys match the field names.
 */
package cn.obranor.app.model;

import java.util.List;

/**
 * Supported banks of system/banklist.
 */
public class Banklist {
    private List<AryList> arylist;

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One bank.
     */
    public static class AryList {
        private String name; //银行名称
        private String image; //银行图标

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
