/*
 * Carries a partner's profile and dashboard figures: identity and avatar, int flags that switch
 * screen sections on or off, rank with its prompt texts, and personal and team volumes split into
 * code and pos figures for yesterday, this month and last month. The flags are ints whose meanings
 * sit beside each field, while the amounts mix float and String types, so callers must handle
 * both. Activity and Activitylist are inner classes holding an image link and a detail link. The
 * activity field, its two size values and the list have getters but no setters, so only code that
 * writes those fields directly can fill them.
 */
package cn.obranor.app.model;

import java.util.List;

public class Myself {
    private String nickname;
    private String section;
    private String name;
    private String idcode;
    /**
     * machine is an int with no stated range; unlike the commented flags, no values are listed for
     * it.
     */
    private int machine;
    /**
     * Like every 0/1 int flag here, the setter stores any value it is given, so a check written as
     * == 1 treats 2 or -1 the same as 0.
     */
    private int bankpass;//是否设置了提现密码 1是 0否
    private int unreadcount;//总共未读的信息条数
    private int team;//团队人数
    private int rank;//合伙人等级
    /**
     * As a float it keeps about seven significant digits, so a volume of 12345678.9 comes back as
     * 12345679.0; totalvolume below has the same limit.
     */
    private float volume;//成交量
    /**
     * Kept as a String rather than a number, so storage never rounds it, but it must be parsed
     * before being compared with volume or profit.
     */
    private String money;//可提现金额
    /**
     * Team volume is text while the personal volume above is a float, so adding the two needs a
     * parse step first.
     */
    private String teamvolume;//团队成交量
    private int bank;// 是否绑定银行卡 1 是  0 否
    private String image;//头像
    private int idauth;//是否身份认证 1是 0否
    /**
     * Three editions are listed, 0 through 2; the setter accepts any int, so other values are kept
     * as given.
     */
    private int grade;//是否大礼包支持    0 体验版 1 商务版 2专业版
    private float totalvolume;//总成交量
    /**
     * Unlike the int flags, this one is a String and has no setter. A check therefore compares
     * text, as in "1".equals(value), which also copes with null.
     */
    private String is_operation;  //是否是运营商 1 运营商 0 不是运营商(默认)
    private int art_status;//雷锋岛 0 不显示 1 显示
    private int msg_status;//消息中心 0 不显示 1 显示
    private int upgrade;  //升级弹窗 0/1
    private int type;  //伙伴权益是否显示  0 否 1 是
    private String rank_content; //等级权益文本提示
    /**
     * profit is a float while money is a String, so the two types must be reconciled before they
     * are compared or summed.
     */
    private float profit;//投资策略收益值
    private Activity activity;//活动
    /**
     * activity_w and activity_h have getters only. If they are never assigned both stay 0.0, and
     * activity_h / activity_w then yields NaN rather than throwing.
     */
    private double activity_w; //宽
    private double activity_h; //高
    /**
     * Each entry carries its own type. There is no setter, so the list stays null until the field
     * is written directly.
     */
    private List<Activitylist> activitylist;
    private String teamact;//团队累计业绩
    /**
     * machine_status and machine_tips are set independently, so a tip text can be present while
     * the status is 0.
     */
    private int machine_status;   //机器申请与匹配   0 不显示  1显示
    private String machine_tips;  //机器申请与匹配  提示
    private String yesterdayvolume; //  领袖商手下个人昨日成交量
    private String yesterdayteamvolume;  //  领袖商手下团队昨日成交量
    private int is_setsubrank;  //  0 隐藏设置下级等级入口 1 展示设置下级等级入口
    private String upper_tel;   //  上级合伙人电话号码
    /**
     * The rank prompt's title and body are set separately from each other and from rank_content
     * above.
     */
    private String ranktip_title; // 合伙人等级提示框标题
    private String ranktip_body; //  合伙人等级提示框内容

    /**
     * No meaning is stated for is_backcash; like every int field, it reads 0 when never set.
     */
    private int is_backcash;

    private String support_tips;//支持文案

    private String leader;//尊敬合伙人
    private String codeact;//码
    private String posact;//刷

    /**
     * Team totals per channel, kept as text like teamvolume; nothing in this class checks that
     * they add up to it.
     */
    private String teamCodeVolume;
    private String teamPosVolume;

    /**
     * The current month and last month each have the same four fields: code and pos, each with a
     * performance value and an activation value, all Strings.
     */
    private String monthCodeCount;//本月 码每日业绩
    private String monthCodeActCount;//本月 码每日激活
    private String monthPosCount;//本月 刷每日业绩
    private String monthPosActCount;//本月 刷每日激活

    private String lastMonthCodeCount;//上月 码每日业绩
    private String lastMonthCodeActCount;//上月 码每日激活
    private String lastMonthPosCount;//上月 刷每日业绩
    private String lastMonthPosActCount;//上月 刷每日激活

    /**
     * Yesterday's personal and team volumes per channel, held beside yesterdayvolume and
     * yesterdayteamvolume, which have no channel split.
     */
    private String yesterdayCodeVolume;//昨日 码流量
    private String yesterdayPosVolume;//昨日 刷流量

    private String yesterdayCodeTeamVolume;//昨日 码团队
    private String yesterdayPosTeamVolume;//昨日 刷团队
    public String getYesterdayPosVolume() {
        return yesterdayPosVolume;
    }

    public void setYesterdayPosVolume(String yesterdayPosVolume) {
        this.yesterdayPosVolume = yesterdayPosVolume;
    }

    public String getYesterdayCodeVolume() {
        return yesterdayCodeVolume;
    }

    public void setYesterdayCodeVolume(String yesterdayCodeVolume) {
        this.yesterdayCodeVolume = yesterdayCodeVolume;
    }

    public String getYesterdayPosTeamVolume() {
        return yesterdayPosTeamVolume;
    }

    public void setYesterdayPosTeamVolume(String yesterdayPosTeamVolume) {
        this.yesterdayPosTeamVolume = yesterdayPosTeamVolume;
    }

    public String getYesterdayCodeTeamVolume() {
        return yesterdayCodeTeamVolume;
    }

    public void setYesterdayCodeTeamVolume(String yesterdayCodeTeamVolume) {
        this.yesterdayCodeTeamVolume = yesterdayCodeTeamVolume;
    }

    public String getLastMonthCodeCount() {
        return lastMonthCodeCount;
    }

    public void setLastMonthCodeCount(String lastMonthCodeCount) {
        this.lastMonthCodeCount = lastMonthCodeCount;
    }

    public String getLastMonthCodeActCount() {
        return lastMonthCodeActCount;
    }

    public void setLastMonthCodeActCount(String lastMonthCodeActCount) {
        this.lastMonthCodeActCount = lastMonthCodeActCount;
    }

    public String getLastMonthPosCount() {
        return lastMonthPosCount;
    }

    public void setLastMonthPosCount(String lastMonthPosCount) {
        this.lastMonthPosCount = lastMonthPosCount;
    }

    public String getLastMonthPosActCount() {
        return lastMonthPosActCount;
    }

    public void setLastMonthPosActCount(String lastMonthPosActCount) {
        this.lastMonthPosActCount = lastMonthPosActCount;
    }

    public String getMonthCodeCount() {
        return monthCodeCount;
    }

    public void setMonthCodeCount(String monthCodeCount) {
        this.monthCodeCount = monthCodeCount;
    }

    public String getMonthCodeActCount() {
        return monthCodeActCount;
    }

    public void setMonthCodeActCount(String monthCodeActCount) {
        this.monthCodeActCount = monthCodeActCount;
    }

    public String getMonthPosCount() {
        return monthPosCount;
    }

    public void setMonthPosCount(String monthPosCount) {
        this.monthPosCount = monthPosCount;
    }

    public String getMonthPosActCount() {
        return monthPosActCount;
    }

    public void setMonthPosActCount(String monthPosActCount) {
        this.monthPosActCount = monthPosActCount;
    }

    public String getTeamPosVolume() {
        return teamPosVolume;
    }

    public void setTeamPosVolume(String teamPosVolume) {
        this.teamPosVolume = teamPosVolume;
    }

    public String getTeamCodeVolume() {
        return teamCodeVolume;
    }

    public void setTeamCodeVolume(String teamCodeVolume) {
        this.teamCodeVolume = teamCodeVolume;
    }

    public String getPosact() {
        return posact;
    }

    public void setPosact(String posact) {
        this.posact = posact;
    }

    public String getCodeact() {
        return codeact;
    }

    public void setCodeact(String codeact) {
        this.codeact = codeact;
    }

    public String getLeader() {
        return leader;
    }

    public void setLeader(String leader) {
        this.leader = leader;
    }

    public String getSupport_tips() {
        return support_tips;
    }

    public void setSupport_tips(String support_tips) {
        this.support_tips = support_tips;
    }

    public int getIs_backcash() {
        return is_backcash;
    }

    public void setIs_backcash(int is_backcash) {
        this.is_backcash = is_backcash;
    }

    public String getRanktip_body() {
        return ranktip_body;
    }

    public void setRanktip_body(String ranktip_body) {
        this.ranktip_body = ranktip_body;
    }

    public String getRanktip_title() {
        return ranktip_title;
    }

    public void setRanktip_title(String ranktip_title) {
        this.ranktip_title = ranktip_title;
    }

    public String getUpper_tel() {
        return upper_tel;
    }

    public void setUpper_tel(String upper_tel) {
        this.upper_tel = upper_tel;
    }

    public int getIs_setsubrank() {
        return is_setsubrank;
    }

    public void setIs_setsubrank(int is_setsubrank) {
        this.is_setsubrank = is_setsubrank;
    }

    public String getYesterdayteamvolume() {
        return yesterdayteamvolume;
    }

    public void setYesterdayteamvolume(String yesterdayteamvolume) {
        this.yesterdayteamvolume = yesterdayteamvolume;
    }

    public String getYesterdayvolume() {
        return yesterdayvolume;
    }

    public void setYesterdayvolume(String yesterdayvolume) {
        this.yesterdayvolume = yesterdayvolume;
    }

    public int getMachine_status() {
        return machine_status;
    }

    public void setMachine_status(int machine_status) {
        this.machine_status = machine_status;
    }

    public String getMachine_tips() {
        return machine_tips;
    }

    public void setMachine_tips(String machine_tips) {
        this.machine_tips = machine_tips;
    }

    public String getTeamact() {
        return teamact;
    }

    public void setTeamact(String teamact) {
        this.teamact = teamact;
    }

    public float getTotalvolume() {
        return totalvolume;
    }

    public void setTotalvolume(float totalvolume) {
        this.totalvolume = totalvolume;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object.
     */
    public List<Activitylist> getActivitylist() {
        return activitylist;
    }

    public double getActivity_h() {
        return activity_h;
    }

    public double getActivity_w() {
        return activity_w;
    }

    /**
     * Returns null when activity was never assigned, so reading its image or link without a check
     * throws NullPointerException.
     */
    public Activity getActivity() {return activity;}

    public float getProfit() {
        return profit;
    }

    public void setProfit(float profit) {
        this.profit = profit;
    }

    public String getRank_content() {
        return rank_content;
    }

    public void setRank_content(String rank_content) {
        this.rank_content = rank_content;
    }

    /**
     * This type is the partner-benefit flag; Activitylist has its own type field with different
     * values.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(int msg_status) {
        this.msg_status = msg_status;
    }

    public int getArt_status() {
        return art_status;
    }

    public void setArt_status(int art_status) {
        this.art_status = art_status;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIdcode() {
        return idcode;
    }

    public void setIdcode(String idcode) {
        this.idcode = idcode;
    }

    public int getMachine() {
        return machine;
    }

    public void setMachine(int machine) {
        this.machine = machine;
    }

    public int getBankpass() {
        return bankpass;
    }

    public void setBankpass(int bankpass) {
        this.bankpass = bankpass;
    }

    public int getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(int unreadcount) {
        this.unreadcount = unreadcount;
    }

    public int getTeam() {
        return team;
    }

    public void setTeam(int team) {
        this.team = team;
    }

    /**
     * No range is listed for rank here; Partner keeps a separate rank1 that this class does not
     * read.
     */
    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTeamvolume() {
        return teamvolume;
    }

    public void setTeamvolume(String teamvolume) {
        this.teamvolume = teamvolume;
    }

    public int getBank() {
        return bank;
    }

    public void setBank(int bank) {
        this.bank = bank;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIdauth() {
        return idauth;
    }

    public void setIdauth(int idauth) {
        this.idauth = idauth;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    /**
     * This is the only accessor for is_operation; there is no matching setter.
     */
    public String getIs_operation() {
        return is_operation;
    }

    /**
     * Inner class, so an instance is built as myself.new Activitylist() and keeps a reference to
     * that Myself.
     */
    public class Activitylist{
        private String img_url;
        private String detail_url;
        /**
         * The setter stores any int, including values outside the four listed.
         */
        private int type; //1 banner 2交易菜单 3笔笔返现 4微信约会

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public void setDetail_url(String detail_url) {
            this.detail_url = detail_url;
        }
    }

    /**
     * Same two links as Activitylist but without a type; Myself holds a single one of these in its
     * activity field.
     */
    public class Activity{
        private String img_url;
        private String detail_url;

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getDetail_url() {
            return detail_url;
        }

        public void setDetail_url(String detail_url) {
            this.detail_url = detail_url;
        }
    }
}
