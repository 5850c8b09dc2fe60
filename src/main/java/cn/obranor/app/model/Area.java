package cn.obranor.app.model;

import java.util.List;

/**
 * Province, city and district tree of system/area, used by the city picker.
 */
public class Area {
    private List<Province> arylist;

    public List<Province> getAryList() {
        return arylist;
    }

    /**
     * One province with its cities.
     */
    public static class Province {
        private String id;
        private String name; //省份
        private List<City> city;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<City> getCity() {
            return city;
        }
    }

    /**
     * One city with its districts.
     */
    public static class City {
        private String id;
        private String name; //城市
        private List<District> district;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<District> getDistrict() {
            return district;
        }
    }

    /**
     * One district.
     */
    public static class District {
        private String id;
        private String name; //区县

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
