/*
 * Unchecked exception that carries a CommonExceptions category beside its message, so handlers can
 * tell error kinds apart.
 */
package cn.tellerex.common.exception;

import lombok.Getter;

/**
 * 业务异常
 */
@Getter
public class BusinessSilentException extends RuntimeException {
    private final CommonExceptions exception;

    public BusinessSilentException(CommonExceptions exception, String message) {
        super(message);
        this.exception = exception;
    }
}
