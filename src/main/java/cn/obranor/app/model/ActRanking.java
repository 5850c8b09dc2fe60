/*
 * Carries two volume totals, for the month and for all time, and a list of per-merchant volumes,
 * each with a code and a client name. The totals are set through setters; the list has only a
 * getter here, which returns the held list itself.
 */
package cn.obranor.app.model;

import java.util.List;

public class ActRanking {
    private float monthvolume; //本月流水总和（单位：元）
    private float allvolume; //历史流水总和（单位：元）

    private List<AryList> arylist;

    public float getAllvolume() {
        return allvolume;
    }

    public void setAllvolume(float allvolume) {
        this.allvolume = allvolume;
    }

    public float getMonthvolume() {
        return monthvolume;
    }

    public void setMonthvolume(float monthvolume) {
        this.monthvolume = monthvolume;
    }

    public List<AryList> getAryList(){
        return arylist;
    }

    /**
     * Non-static inner class; volume is a float, so amounts above 65536 are held only in steps of
     * 1/128 or coarser.
     */
    public class AryList{
        private float volume; //流水值（单位：元）
        private String possn; //特征码
        private String client; //商户名称

        public float getVolume() {
            return volume;
        }

        public void setVolume(float volume) {
            this.volume = volume;
        }

        public String getPossn() {
            return possn;
        }

        public void setPossn(String possn) {
            this.possn = possn;
        }

        public String getClient() {
            return client;
        }

        public void setClient(String client) {
            this.client = client;
        }
    }
}
