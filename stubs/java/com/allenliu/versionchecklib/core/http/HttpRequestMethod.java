// Stand-in for the version-check library's HttpRequestMethod (com.allenliu.versionchecklib): the
// HTTP method of the version request (the code only posts).
package com.allenliu.versionchecklib.core.http;

public enum HttpRequestMethod {
    POST
}
