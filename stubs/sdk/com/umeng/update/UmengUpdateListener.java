// Stand-in for Umeng's update SDK listener: the answer of UmengUpdateAgent.update (0 = a newer
// version exists, 1 = none).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
