/*
 * Read-only holder of a team's monthly and total volume plus a ranked member list, each member
 * carrying its own volume.
 */
package cn.obranor.app.model;

import java.util.List;

/**
 * Volume ranking of team/ranking.
 */
public class TeamRanking {
    /**
     * A float cannot hold most cent values exactly (0.1 is stored approximately), so displayed
     * amounts need explicit rounding.
     */
    private float monthvolume; //本月交易额（元）
    private float allvolume; //累计交易额（元）
    private List<AryList> arylist;

    public float getMonthvolume() {
        return monthvolume;
    }

    public float getAllvolume() {
        return allvolume;
    }

    /**
     * Null until filled, so callers check before iterating.
     */
    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One ranked member.
     */
    public static class AryList {
        private String id;
        private String image; //头像
        private String name; //姓名
        private String pos; //累计装机
        private float volume; //交易额（元）

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getPos() {
            return pos;
        }

        public float getVolume() {
            return volume;
        }
    }
}
