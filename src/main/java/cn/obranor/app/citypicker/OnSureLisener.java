/*
 * Callback receiving the joined province, city and district names when the picker is confirmed.
 */
package cn.obranor.app.citypicker;

public interface OnSureLisener {
    void onSure(String adress);
}
