/*
 * Empty subclass of the social share callback activity that adds no behaviour of its own.
 */
package com.privilia.youji.yoki.wbapi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
