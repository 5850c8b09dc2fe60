/*
 * Wraps a list of rank entries, each a pair of strings; sorted as text, "10" comes before "9".
 */
package cn.obranor.app.model;

import java.util.List;

public class GetRank {
    private List<AryList> arylist;

    public List<AryList> getAryList(){
        return arylist;
    }

    /**
     * Inner class; entries need an enclosing GetRank.
     */
    public class AryList{
        private String rank; //唯一id编号
        private String rankVal; //排名

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getRankVal() {
            return rankVal;
        }

        public void setRankVal(String rankVal) {
            this.rankVal = rankVal;
        }
    }
}
