/*
 * Holds an account's income figures as floats, each written through its own setter and read back
 * unchanged. The class is serializable, so an instance can be passed whole wherever Java
 * serialization is used.
 */
package cn.obranor.app.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or renaming
 * fields makes older serialized copies unreadable.
 */
public class Income implements Serializable{
    private float total_money; //个人账户总收益
    private float team; //所属团队总收益（管理津贴总收益）
    private float personal; //“直接推荐费用”(历史提现)
    private float money; //账户余额（不包含划拨货款）/本月直接推荐收益
    private float cashback; //激活返现/本月管理津贴
    private float dayincome; //今日收益/本月导师园丁收益
    /**
     * Only readable through this class's methods; there is no setter for it here.
     */
    private float foreign_money; //外宾费

    public float getTotal_money() {
        return total_money;
    }

    public void setTotal_money(float total_money) {
        this.total_money = total_money;
    }

    public float getTeam() {
        return team;
    }

    public void setTeam(float team) {
        this.team = team;
    }

    public float getPersonal() {
        return personal;
    }

    public void setPersonal(float personal) {
        this.personal = personal;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getCashback() {
        return cashback;
    }

    public void setCashback(float cashback) {
        this.cashback = cashback;
    }

    public float getDayincome() {
        return dayincome;
    }

    public void setDayincome(float dayincome) {
        this.dayincome = dayincome;
    }

    public float getForeign_money() {
        return foreign_money;
    }
}
