// Stand-in for the version-check library's HttpParams (com.allenliu.versionchecklib): the request
// parameters, sent as form fields.
package com.allenliu.versionchecklib.core.http;

import java.util.TreeMap;

public class HttpParams extends TreeMap<String, Object> {
}
