package cn.obranor.app.model;

import java.util.List;

/**
 * Banner images of system/banner. image is either a full URL or a path on the image host.
 */
public class Banner {
    private List<AryList> arylist;

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One banner.
     */
    public static class AryList {
        private String image; //图片地址

        public String getImage() {
            return image;
        }
    }
}
