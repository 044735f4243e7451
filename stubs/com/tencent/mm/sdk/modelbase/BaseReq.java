/* Stand-in for the old WeChat SDK's request base (plain stand-in). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
