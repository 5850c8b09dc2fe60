// Stand-in for the Qiyu customer-service SDK's ConsultSource (com.qiyukf.unicorn.api): where a
// customer-service chat was opened from, and which service group it goes to.
package com.qiyukf.unicorn.api;

public class ConsultSource {
    final String uri;
    final String title;
    final String custom;
    public long groupId;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
