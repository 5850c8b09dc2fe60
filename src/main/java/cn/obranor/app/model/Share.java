package cn.obranor.app.model;

import java.util.List;

/**
 * Share posters of system/share. width and height are whole numbers.
 */
public class Share {
    private List<AryList> arylist;

    public List<AryList> getAryList() {
        return arylist;
    }

    /**
     * One poster.
     */
    public static class AryList {
        private String image; //图片相对路径
        private String content; //分享文案
        private int width; //宽
        private int height; //高

        public String getImage() {
            return image;
        }

        public String getContent() {
            return content;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
