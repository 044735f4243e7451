/* Stand-in for the old WeChat SDK's response base (plain stand-in). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
