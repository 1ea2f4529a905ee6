/*
 * Checks that the endpoint description analyst is chosen by classpath: the Swagger-based one where
 * io.swagger loads, the method-name one otherwise.
 */
package cn.tellerex.framework.ms.config;

import static org.assertj.core.api.Assertions.assertThat;

import cn.tellerex.framework.ms.core.IEndpointDescriptionAnalyst;
import cn.tellerex.framework.ms.core.impl.EndpointDescriptionAnalystDefaultImpl;
import cn.tellerex.framework.ms.core.impl.EndpointDescriptionAnalystSwaggerImpl;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class AnalyseAutoConfigTest {
    /**
     * Both configurations load together, so each run shows which one wins.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(SwaggerAnalyseAutoConfig.class, DefaultAnalyseAutoConfig.class);

    @Test
    void describesByMethodNameWhereSwaggerIsAbsent() {
        // FilteredClassLoader hides every class under io.swagger, as if Swagger were not on the
        // classpath.
        runner.withClassLoader(new FilteredClassLoader("io.swagger"))
                .run(context -> assertThat(context.getBean(IEndpointDescriptionAnalyst.class)).isInstanceOf(EndpointDescriptionAnalystDefaultImpl.class));
        runner.run(context -> assertThat(context.getBean(IEndpointDescriptionAnalyst.class)).isInstanceOf(EndpointDescriptionAnalystSwaggerImpl.class));
    }
}
