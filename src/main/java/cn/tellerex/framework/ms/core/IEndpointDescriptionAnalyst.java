package cn.tellerex.framework.ms.core;

import org.springframework.web.method.HandlerMethod;

/**
 * 接口描述信息接口
 *
 */
public interface IEndpointDescriptionAnalyst {

    /**
     * 获取接口的描述信息
     *
     * @param handlerMethod 接口信息
     * @return 接口描述信息
     */
    String getDescription(HandlerMethod handlerMethod);
}
