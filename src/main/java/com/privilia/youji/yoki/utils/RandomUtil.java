/*
 * Returns a random UUID with its hyphens removed, which is 32 hex characters.
 */
package com.privilia.youji.yoki.utils;

import java.util.UUID;

public class RandomUtil {

    /**
     * 唯一 id（上传任务的 contextId）
     */
    public static String getRandomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
