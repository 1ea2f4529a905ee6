/*
 * Finds the strip-prefix setting for an endpoint under a given API type. The annotation class
 * looked up is the one the ApiTypeEnum maps to. An annotation on the handler method wins over one
 * on the controller class. The value is the stripPrefix attribute of whichever of the four handled
 * annotation types is found.
 */
package cn.tellerex.framework.ms.core.impl;

import cn.tellerex.framework.base.annotation.ManageApi;
import cn.tellerex.framework.base.annotation.OpenApi;
import cn.tellerex.framework.base.annotation.PublicApi;
import cn.tellerex.framework.base.annotation.RestApi;
import cn.tellerex.framework.base.enums.ApiTypeEnum;
import cn.tellerex.framework.ms.core.IEndpointStripPrefixAnalyst;

import java.lang.annotation.Annotation;

import org.springframework.web.method.HandlerMethod;

public class EndpointStripPrefixAnalystImpl implements IEndpointStripPrefixAnalyst {

    @Override
    public String[] getStripPrefix(HandlerMethod handlerMethod, ApiTypeEnum apiType) {
        Annotation apiAnnotation = handlerMethod.getMethodAnnotation(apiType.getAnnotation());
        if (apiAnnotation == null) {
            apiAnnotation = handlerMethod.getBeanType().getAnnotation(apiType.getAnnotation());
        }
        if (apiAnnotation != null) {
            if (apiAnnotation instanceof OpenApi) {
                return ((OpenApi) apiAnnotation).stripPrefix();
            } else if (apiAnnotation instanceof PublicApi) {
                return ((PublicApi) apiAnnotation).stripPrefix();
            } else if (apiAnnotation instanceof ManageApi) {
                return ((ManageApi) apiAnnotation).stripPrefix();
            } else if (apiAnnotation instanceof RestApi) {
                return ((RestApi) apiAnnotation).stripPrefix();
            }
        }

        // Null, not an empty array, when no annotation is present or it is none of the four
        // handled types.
        return null;
    }
}
