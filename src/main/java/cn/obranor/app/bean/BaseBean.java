/*
 * Declares no fields or methods, so responses mapped to it keep no body values.
 */
package cn.obranor.app.bean;

public class BaseBean {
}
