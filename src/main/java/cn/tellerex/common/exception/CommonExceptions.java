/*
 * Error categories carried by BusinessSilentException; tests expect PARAM_ERROR for bad input.
 */
package cn.tellerex.common.exception;

/**
 * 通用错误类型
 */
public enum CommonExceptions {
    PARAM_ERROR,
    SERVER_ERROR
}
