/*
 * Holds a year's total volume and estimated income as floats, plus AryList entries. Each entry
 * pairs a figure with the earlier period's, for volume and income. The layout matches PersonalDay,
 * but every type here is separate.
 */
package cn.obranor.app.model;

import java.util.List;

public class PersonalMonth{
    private float volume;//本年交易量
    private float income;//本年预估收益

    /**
     * With only a getter, reads return null until something writes the field directly. This
     * AryList is a distinct inner class from PersonalDay.AryList despite the shared name.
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
        private float monthvolume;//去年交易量
        private float lastmonthvolume;//去去年交易量
        /**
         * The income fields carry no comment; unset, they read 0.0f, which cannot be told apart
         * from a real zero.
         */
        private float monthincome;
        private float lastmonthincome;

        public float getLastmonthincome() {
            return lastmonthincome;
        }

        public void setLastmonthincome(float lastmonthincome) {
            this.lastmonthincome = lastmonthincome;
        }

        public float getMonthincome() {
            return monthincome;
        }

        public void setMonthincome(float monthincome) {
            this.monthincome = monthincome;
        }

        public float getLastmonthvolume() {
            return lastmonthvolume;
        }

        public void setLastmonthvolume(float lastmonthvolume) {
            this.lastmonthvolume = lastmonthvolume;
        }

        public float getMonthvolume() {
            return monthvolume;
        }

        public void setMonthvolume(float monthvolume) {
            this.monthvolume = monthvolume;
        }
    }

}
