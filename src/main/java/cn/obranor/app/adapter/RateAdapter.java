/*
 * Declares a public class with no fields or methods of its own.
 */
package cn.obranor.app.adapter;

public class RateAdapter {
}
