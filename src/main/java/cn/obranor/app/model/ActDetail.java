package cn.obranor.app.model;

/**
 * One machine of act/detail and v2/act/detail. client is "" when no merchant is registered on the
 * machine.
 */
public class ActDetail {
    private float allvolume; //累计交易额（元）
    private float monthvolume; //本月交易额（元）
    private String client; //商户名称
    private String mobile; //商户电话
    private String name; //所属合伙人
    private String act_time; //激活时间

    public float getAllvolume() {
        return allvolume;
    }

    public float getMonthvolume() {
        return monthvolume;
    }

    public String getClient() {
        return client;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getAct_time() {
        return act_time;
    }
}
