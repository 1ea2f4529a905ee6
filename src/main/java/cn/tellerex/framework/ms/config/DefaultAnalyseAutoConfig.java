/*
 * Supplies the plain description analyst bean only when the Swagger ApiOperation class is absent
 * from the classpath, the opposite of the Swagger configuration's condition, so the two never
 * register together.
 */
package cn.tellerex.framework.ms.config;

import cn.tellerex.framework.ms.core.IEndpointDescriptionAnalyst;
import cn.tellerex.framework.ms.core.impl.EndpointDescriptionAnalystDefaultImpl;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;

/**
 * 不使用swagger的接口描述解析器
 *
 */
@ConditionalOnMissingClass("io.swagger.annotations.ApiOperation")
public class DefaultAnalyseAutoConfig {

    @Bean
    IEndpointDescriptionAnalyst getEndpointDescriptionAnalyst() {
        return new EndpointDescriptionAnalystDefaultImpl();
    }
}
