/*
 * Holds a partner's rank and activation counts, then volumes and values split by personal or team,
 * code or pos, and current or last month. The counts are ints while every volume and value is a
 * String, so totals need parsing. Hierarchy is an inner key/value pair, and the hierarchy list is
 * the only collection here. Fields and accessors are interleaved, so some fields are declared
 * after the methods that use them, which Java allows.
 */
package cn.obranor.app.model;

import java.util.List;

public class Partner {
    private int rank1;//合伙人等级
    /**
     * These three separate int counters share the same comment. They default to 0, so an unset
     * count and a real zero look the same.
     */
    private int daynum;//个人激活
    private int monthnum;//个人激活
    private int lastnum;//个人激活
    /**
     * sum is an int while the team volumes are Strings, so team size and team volume cannot be
     * combined without parsing.
     */
    private int sum;//团队数量
    /**
     * volume and month_volume are undivided totals; nothing here checks that the channel-split
     * fields below add up to them.
     */
    private String volume;//成交量
    private String month_volume;//月成交量
    /**
     * This accessor sits above its field's declaration; Java resolves fields anywhere in the class
     * body, so the order has no effect.
     */
    public String getCodeTeamTotalVolume() {
        return codeTeamTotalVolume;
    }

    public void setCodeTeamTotalVolume(String codeTeamTotalVolume) {
        this.codeTeamTotalVolume = codeTeamTotalVolume;
    }

    public String getPosTeamTotalVolume() {
        return posTeamTotalVolume;
    }

    public void setPosTeamTotalVolume(String posTeamTotalVolume) {
        this.posTeamTotalVolume = posTeamTotalVolume;
    }

    /**
     * Team volume split into code and pos, both as text; "100.5" and "20" must be parsed before
     * they add up to 120.5.
     */
    private String codeTeamTotalVolume;//团队码成交量
    private String posTeamTotalVolume;//团队刷成交量

    public String getCodeTotalVolume() {
        return codeTotalVolume;
    }

    public void setCodeTotalVolume(String codeTotalVolume) {
        this.codeTotalVolume = codeTotalVolume;
    }

    public String getPosTotalVolume() {
        return posTotalVolume;
    }

    public void setPosTotalVolume(String posTotalVolume) {
        this.posTotalVolume = posTotalVolume;
    }

    /**
     * Personal volume split the same way; the personal and team pairs are independent fields with
     * no derived relation in this class.
     */
    private String codeTotalVolume;//个人码成交量
    private String posTotalVolume;//个人刷成交量

    /**
     * Monthly personal volumes come in current and last-month pairs for each channel; the team
     * equivalents are declared further down.
     */
    private String currentMonthPosVolume;//本月个人刷成交量
    private String currentMonthCodeVolume;//本月个人码成交量

    private String lastMonthPosVolume;//上月个人刷交易量
    private String lastMonthCodeVolume;//上月个人码交易量

    public String getLastMonthCodeTeamVolume() {
        return lastMonthCodeTeamVolume;
    }

    public void setLastMonthCodeTeamVolume(String lastMonthCodeTeamVolume) {
        this.lastMonthCodeTeamVolume = lastMonthCodeTeamVolume;
    }

    public String getLastMonthPosTeamVolume() {
        return lastMonthPosTeamVolume;
    }

    public void setLastMonthPosTeamVolume(String lastMonthPosTeamVolume) {
        this.lastMonthPosTeamVolume = lastMonthPosTeamVolume;
    }

    public String getCurrentMonthTeamCodeVolume() {
        return currentMonthTeamCodeVolume;
    }

    public void setCurrentMonthTeamCodeVolume(String currentMonthTeamCodeVolume) {
        this.currentMonthTeamCodeVolume = currentMonthTeamCodeVolume;
    }

    public String getCurrentMonthTeamPosVolume() {
        return currentMonthTeamPosVolume;
    }

    public void setCurrentMonthTeamPosVolume(String currentMonthTeamPosVolume) {
        this.currentMonthTeamPosVolume = currentMonthTeamPosVolume;
    }

    private String lastMonthCodeTeamVolume;//上月团队码交易量
    private String lastMonthPosTeamVolume;//上月团队刷交易量
    private String currentMonthTeamCodeVolume;//本月团队码交易量
    private String currentMonthTeamPosVolume;//本月团队刷交易量

    public String getLastMonthCodeVolume() {
        return lastMonthCodeVolume;
    }

    public void setLastMonthCodeVolume(String lastMonthCodeVolume) {
        this.lastMonthCodeVolume = lastMonthCodeVolume;
    }

    public String getLastMonthPosVolume() {
        return lastMonthPosVolume;
    }

    public void setLastMonthPosVolume(String lastMonthPosVolume) {
        this.lastMonthPosVolume = lastMonthPosVolume;
    }

    public String getCurrentMonthCodeVolume() {
        return currentMonthCodeVolume;
    }

    public void setCurrentMonthCodeVolume(String currentMonthCodeVolume) {
        this.currentMonthCodeVolume = currentMonthCodeVolume;
    }

    public String getCurrentMonthPosVolume() {
        return currentMonthPosVolume;
    }

    public void setCurrentMonthPosVolume(String currentMonthPosVolume) {
        this.currentMonthPosVolume = currentMonthPosVolume;
    }

    /**
     * These six Strings form a personal-or-team by overall, this-month or last-month grid. They
     * are separate from the volume fields, and nothing here derives one from another.
     */
    private String personal;//个人值
    private String monthpersonal;//本月个人值
    private String lastpersonal;//上月个人值
    private String team;//团队值
    private String monthteam;//本月团队值
    private String lastteam;//上月团队值

    /**
     * Stores the caller's list reference directly, so later changes to that list show through
     * getHierarchy.
     */
    public void setHierarchy(List<Hierarchy> hierarchy) {
        this.hierarchy = hierarchy;
    }

    public List<Hierarchy> getHierarchy() {
        return hierarchy;
    }

    /**
     * Stays null until setHierarchy is called; if an empty list is set, the getter returns that
     * empty list.
     */
    private List<Hierarchy> hierarchy;

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getDaynum() {
        return daynum;
    }

    public void setDaynum(int daynum) {
        this.daynum = daynum;
    }

    public int getMonthnum() {
        return monthnum;
    }

    public void setMonthnum(int monthnum) {
        this.monthnum = monthnum;
    }

    public int getLastnum() {
        return lastnum;
    }

    public void setLastnum(int lastnum) {
        this.lastnum = lastnum;
    }

    /**
     * rank1 is the only rank field here, and the setter accepts any int.
     */
    public int getRank1() {
        return rank1;
    }

    public void setRank1(int rank1) {
        this.rank1 = rank1;
    }

    public String getPersonal() {
        return personal;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }

    public String getMonthpersonal() {
        return monthpersonal;
    }

    public void setMonthpersonal(String monthpersonal) {
        this.monthpersonal = monthpersonal;
    }

    public String getLastpersonal() {
        return lastpersonal;
    }

    public void setLastpersonal(String lastpersonal) {
        this.lastpersonal = lastpersonal;
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getMonthteam() {
        return monthteam;
    }

    public void setMonthteam(String monthteam) {
        this.monthteam = monthteam;
    }

    public String getLastteam() {
        return lastteam;
    }

    public void setLastteam(String lastteam) {
        this.lastteam = lastteam;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getMonth_volume() {
        return month_volume;
    }

    public void setMonth_volume(String month_volume) {
        this.month_volume = month_volume;
    }

    /**
     * Inner key/value pair, so instances are made as partner.new Hierarchy(). key is an int that
     * defaults to 0; val is a String that defaults to null.
     */
    public class Hierarchy{
        private String val;
        private int key;
        public int getKey() {
            return key;
        }
        public void setKey(int key) {
            this.key = key;
        }
        public String getVal() {
            return val;
        }
        public void setVal(String val) {
            this.val = val;
        }
    }

}
