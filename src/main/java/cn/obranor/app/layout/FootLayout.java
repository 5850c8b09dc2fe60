/*
 * Declares class FootLayout, which has no fields or methods of its own.
 */
package cn.obranor.app.layout;

public class FootLayout {
}
