package com.privilia.youji.yoki.ui;

import android.app.Activity;

public class PersonalRoomActivity extends Activity {
}
