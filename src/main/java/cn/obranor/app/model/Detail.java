package cn.obranor.app.model;

/**
 * Profile of partner/detail. highertel has at least four characters (it is shown masked).
 */
public class Detail {
    private String idcode; //推荐码/编号
    private String nickname; //昵称
    private String name; //姓名
    private String highername; //上级姓名
    private String highertel; //上级电话
    private String image; //头像地址

    public String getIdcode() {
        return idcode;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public String getHighername() {
        return highername;
    }

    public String getHighertel() {
        return highertel;
    }

    public String getImage() {
        return image;
    }
}
