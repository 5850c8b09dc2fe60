package cn.obranor.app.model;

import java.util.List;

/**
 * Poster backgrounds of system/qrlist. image is a full URL or a path on the image host.
 */
public class QRimage {
    private List<AryList> arylist;

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One poster.
     */
    public static class AryList {
        private String id;
        private String image; //图片地址

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }
    }
}
