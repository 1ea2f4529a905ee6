/*
 * Describes an endpoint by the bare name of its Java handler method, ignoring annotations and the
 * controller class.
 */
package cn.tellerex.framework.ms.core.impl;

import cn.tellerex.framework.ms.core.IEndpointDescriptionAnalyst;

import org.springframework.web.method.HandlerMethod;

public class EndpointDescriptionAnalystDefaultImpl implements IEndpointDescriptionAnalyst {

    @Override
    public String getDescription(HandlerMethod handlerMethod) {
        return handlerMethod.getMethod().getName();
    }
}
