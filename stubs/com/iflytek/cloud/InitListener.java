/* Stand-in for iFlytek's init listener (plain stand-in). */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
