package cn.obranor.app.datepicker.bean;

/**
 * Wheels a DatePicker shows: TYPE_ALL year to minute, TYPE_YMD year/month/day, TYPE_YM
 * year/month.
 */
public enum DateType {
    TYPE_ALL,
    TYPE_YMD,
    TYPE_YM
}
