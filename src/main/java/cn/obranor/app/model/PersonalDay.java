/*
 * Holds a month's total volume and estimated income as floats, plus a list of AryList entries.
 * Each entry pairs a day's figure with the earlier day's, for both volume and income. AryList is
 * an inner class, so each entry belongs to a PersonalDay instance.
 */
package cn.obranor.app.model;

import java.util.List;

public class PersonalDay {
    private float volume;//本月交易量
    private float income;//本月预估收益
    /**
     * No setter exists for the list. getAryList returns null until the field is assigned directly,
     * and the list itself, not a copy, after that.
     */
    private List<AryList> arylist;

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getIncome() {
        return income;
    }

    public void setIncome(float income) {
        this.income = income;
    }

    public List<AryList> getAryList() {
        return arylist;
    }

    public class AryList{
        private float dayvolume;//昨天交易量
        private float lastdayvolume;//前天交易量
        /**
         * The income fields carry no comment; unset, they read 0.0f, which cannot be told apart
         * from a real zero.
         */
        private float dayincome;
        private float lastdayincome;

        public float getLastdayincome() {
            return lastdayincome;
        }

        public void setLastdayincome(float lastdayincome) {
            this.lastdayincome = lastdayincome;
        }

        public float getDayvolume() {
            return dayvolume;
        }

        public void setDayvolume(float dayvolume) {
            this.dayvolume = dayvolume;
        }

        public float getLastdayvolume() {
            return lastdayvolume;
        }

        public void setLastdayvolume(float lastdayvolume) {
            this.lastdayvolume = lastdayvolume;
        }

        public float getDayincome() {
            return dayincome;
        }

        public void setDayincome(float dayincome) {
            this.dayincome = dayincome;
        }
    }

}
