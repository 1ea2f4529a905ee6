package cn.tellerex.common.utils;

import org.apache.commons.lang3.StringUtils;

public class ValueUtils {

    /**
     * 值为空时取默认值
     */
    public static String getValue(String value, String defaultValue) {
        // Example: getValue(" ", "x") gives "x", while getValue("a", "x") gives "a".
        return StringUtils.isBlank(value) ? defaultValue : value;
    }
}
