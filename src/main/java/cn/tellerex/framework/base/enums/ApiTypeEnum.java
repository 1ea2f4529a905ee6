/*
 * Links each gateway API type to the annotation marking its endpoints. The constant name, e.g.
 * OPENAPI for @OpenApi, is what the reporter test expects as a mapping's apiType.
 */
package cn.tellerex.framework.base.enums;

import cn.tellerex.framework.base.annotation.ManageApi;
import cn.tellerex.framework.base.annotation.OpenApi;
import cn.tellerex.framework.base.annotation.PublicApi;
import cn.tellerex.framework.base.annotation.RestApi;

import java.lang.annotation.Annotation;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 接口类型及其标注
 */
@Getter
@AllArgsConstructor
public enum ApiTypeEnum {
    OPENAPI(OpenApi.class),
    PUBLIC_API(PublicApi.class),
    MANAGE(ManageApi.class),
    REST_API(RestApi.class);

    private final Class<? extends Annotation> annotation;
}
