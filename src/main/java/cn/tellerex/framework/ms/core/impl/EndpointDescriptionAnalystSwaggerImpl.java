/*
 * Builds an endpoint description from Swagger annotations: the handler method's ApiOperation
 * first, then the controller's Api, and finally the Java method name.
 */
package cn.tellerex.framework.ms.core.impl;

import cn.tellerex.framework.ms.core.IEndpointDescriptionAnalyst;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.method.HandlerMethod;

public class EndpointDescriptionAnalystSwaggerImpl implements IEndpointDescriptionAnalyst {

    @Override
    public String getDescription(HandlerMethod handlerMethod) {
        ApiOperation apiOperation = handlerMethod.getMethod().getAnnotation(ApiOperation.class);
        if (apiOperation != null) {
            // When value is blank, notes are returned even if they are blank too, so the result
            // can be empty.
            return StringUtils.isNotBlank(apiOperation.value()) ? apiOperation.value() : apiOperation.notes();
        }

        Api api = handlerMethod.getBeanType().getAnnotation(Api.class);
        if (api != null) {
            // With a blank description, tags are comma-joined; tags {"user","admin"} give
            // "user,admin".
            return StringUtils.isNotBlank(api.description()) ? api.description() : StringUtils.join(api.tags(), ",");
        }

        return handlerMethod.getMethod().getName();
    }
}
