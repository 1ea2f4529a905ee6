/*
 * Argument checks that throw BusinessSilentException with the caller's category and message
 * instead of returning a flag.
 */
package cn.tellerex.common.utils;

import cn.tellerex.common.exception.BusinessSilentException;
import cn.tellerex.common.exception.CommonExceptions;

import org.apache.commons.lang3.StringUtils;

public class AssertUtils {

    public static void notNull(Object object, CommonExceptions exception, String message) {
        if (object == null) {
            throw new BusinessSilentException(exception, message);
        }
    }

    public static void hasText(String text, CommonExceptions exception, String message) {
        // Blank means null, empty or whitespace only, so " " fails just as null does.
        if (StringUtils.isBlank(text)) {
            throw new BusinessSilentException(exception, message);
        }
    }
}
