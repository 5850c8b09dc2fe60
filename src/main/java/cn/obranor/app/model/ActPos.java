/*
 * Wraps a list of entries, each holding a bind time, a code and a merchant name, all as strings.
 */
package cn.obranor.app.model;

import java.util.List;

public class ActPos {
    private List<AryList> arylist;

    public List<AryList> getAryList(){
        return arylist;
    }

    /**
     * Inner class, so an entry can only be created through an enclosing ActPos instance.
     */
    public class AryList{
        private String time; //绑定时间
        private String pos_sn; //特征码
        private String name; //商户名称

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getPos_sn() {
            return pos_sn;
        }

        public void setPos_sn(String pos_sn) {
            this.pos_sn = pos_sn;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
