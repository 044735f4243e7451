/*
 * Wraps each string of a list in a SpannableString in the same order, so each entry can later
 * carry styling spans.
 */
package com.privilia.youji.yoki.utils;

import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

public class WidgetUtils {

    public static List<SpannableString> stringList2SpannableStringList(List<String> list) {
        List<SpannableString> result = new ArrayList<SpannableString>();
        for (String str : list) {
            result.add(new SpannableString(str));
        }
        return result;
    }
}
