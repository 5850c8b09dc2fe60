/*
 * Inherits FileProvider unchanged, giving a separate class that can be registered as its own
 * provider.
 */
package cn.obranor.app.util;

import androidx.core.content.FileProvider;

public class BuglyFileProvider extends FileProvider {
}
