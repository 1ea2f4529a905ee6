package cn.tellerex.framework.ms.core;

import cn.tellerex.framework.base.enums.ApiTypeEnum;

import org.springframework.web.method.HandlerMethod;

/**
 * 接口剥离前缀分析接口
 *
 */
public interface IEndpointStripPrefixAnalyst {

    /**
     * 获取接口的剥离前缀
     *
     * @param handlerMethod 接口信息
     * @param apiTypeEnum 接口类型
     * @return 剥离前缀
     */
    String[] getStripPrefix(HandlerMethod handlerMethod, ApiTypeEnum apiTypeEnum);
}
