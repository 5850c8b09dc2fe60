package cn.obranor.app.model;

import java.util.List;

/**
 * Machine list of act/index, act/pos and their v2 variants: the counters of the tabs and one page
 * of machines.
 */
public class Act {
    private int allcount; //全部机具数
    private int actcount; //已激活数
    private int unactcount; //未激活数
    private int regcount; //已登记数
    private int unregcount; //未登记数
    private int count; //记录总数
    private List<AryList> arylist;

    public int getAllcount() {
        return allcount;
    }

    public int getActcount() {
        return actcount;
    }

    public int getUnactcount() {
        return unactcount;
    }

    public int getRegcount() {
        return regcount;
    }

    public int getUnregcount() {
        return unregcount;
    }

    public int getCount() {
        return count;
    }

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One machine. stateid is the status label, e.g. "已激活".
     */
    public static class AryList {
        private String id; //机具id
        private String sn; //SN编号
        private String name; //机具名称
        private String model; //型号
        private String stateid; //激活状态
        private String act_time; //激活时间
        private String limit_time; //截至返现时间，可为空
        private String image; //图片相对路径
        private String client; //商户名称
        private String mobile; //商户电话

        public String getId() {
            return id;
        }

        public String getSn() {
            return sn;
        }

        public String getName() {
            return name;
        }

        public String getModel() {
            return model;
        }

        public String getStateid() {
            return stateid;
        }

        public String getAct_time() {
            return act_time;
        }

        public String getLimit_time() {
            return limit_time;
        }

        public String getImage() {
            return image;
        }

        public String getClient() {
            return client;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
