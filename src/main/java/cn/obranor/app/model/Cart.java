/*
 * One row of the local cart table, and the only model in this package with setters, so code that
 * builds or loads a row fills it field by field instead of through JSON parsing.
 */
package cn.obranor.app.model;

/**
 * One row of the local shopping cart (table Cartlist).
 */
public class Cart {
    /**
     * Row id in the local table, kept apart from gid, which is the goods id.
     */
    private int id;
    private int gid;//商品id
    private String name;//商品名称
    private String image;//商品图片
    /**
     * combo and number are separate counts: the size of the package and how many packages are
     * bought.
     */
    private int combo;//套餐数量
    private int number;//购买份数
    private float price;//单价

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
