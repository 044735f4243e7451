/* Stand-in for Umeng's Weibo share callback screen (plain stand-in): an empty Activity. */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
