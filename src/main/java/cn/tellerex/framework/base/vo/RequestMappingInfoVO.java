/*
 * One endpoint as reported to the gateway: its type, paths, HTTP methods, optional strip prefix
 * and route path, and description.
 */
package cn.tellerex.framework.base.vo;

import cn.tellerex.framework.base.enums.ApiTypeEnum;

import java.util.Set;

import lombok.Builder;
import lombok.Data;

import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 上报到网关的接口映射
 */
@Data
@Builder
public class RequestMappingInfoVO {
    private String stripPrefix;
    private ApiTypeEnum apiType;
    /**
     * Sets, because one handler can map several paths and HTTP methods.
     */
    private Set<String> uri;
    private Set<RequestMethod> httpMethod;
    private String routePath;
    private String description;
}
