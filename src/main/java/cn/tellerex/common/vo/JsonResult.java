/*
 * Generic response envelope holding a code, a message and the payload in data.
 */
package cn.tellerex.common.vo;

import lombok.Data;

/**
 * 接口返回结果
 */
@Data
public class JsonResult<T> {
    private Integer code;
    private String message;
    private T data;
}
