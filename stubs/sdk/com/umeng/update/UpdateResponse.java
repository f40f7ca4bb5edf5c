// Stand-in for Umeng's update SDK UpdateResponse: the newer version found by
// UmengUpdateAgent.update.
package com.umeng.update;

public class UpdateResponse {

    final String version;
    final String updateLog;

    UpdateResponse(String version, String updateLog) {
        this.version = version;
        this.updateLog = updateLog;
    }
}
