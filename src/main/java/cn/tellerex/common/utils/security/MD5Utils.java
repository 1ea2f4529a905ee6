/*
 * Shared MD5 helper that hashes a string's UTF-8 bytes into 32 lowercase hex characters;
 * ProjectConfigBean signs with it.
 */
package cn.tellerex.common.utils.security;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class MD5Utils {
    private static final MD5Utils INSTANCE = new MD5Utils();

    public static MD5Utils instance() {
        return INSTANCE;
    }

    /**
     * @return 十六进制MD5摘要
     */
    public String digest(String data) {
        // A null data string throws NullPointerException here.
        return DigestUtils.md5DigestAsHex(data.getBytes(StandardCharsets.UTF_8));
    }
}
