/*
 * Supplies the Swagger-based description analyst bean only when the Swagger ApiOperation class is
 * on the classpath; the default configuration's condition is the opposite, so only one analyst is
 * created.
 */
package cn.tellerex.framework.ms.config;

import cn.tellerex.framework.ms.core.IEndpointDescriptionAnalyst;
import cn.tellerex.framework.ms.core.impl.EndpointDescriptionAnalystSwaggerImpl;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;

/**
 * 使用swagger2的接口描述解析器
 *
 */
@ConditionalOnClass(name = "io.swagger.annotations.ApiOperation")
public class SwaggerAnalyseAutoConfig {

    @Bean
    IEndpointDescriptionAnalyst getEndpointDescriptionAnalyst() {
        return new EndpointDescriptionAnalystSwaggerImpl();
    }
}
