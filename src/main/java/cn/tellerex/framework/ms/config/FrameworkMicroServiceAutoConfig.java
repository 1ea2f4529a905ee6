/*
 * Wires the gateway-reporting middleware into an application. It imports both description-analyst
 * configurations, whose classpath conditions leave exactly one active. It scans the backend
 * controller package and enables Feign clients, scheduling and the project configuration
 * properties. It then declares the reporter, the status listener, the strip-prefix analyst, the
 * registry fetch timer and an optional auth API. The reporter gets both analysts by injection, and
 * the listener adds its task to the fetch timer, so these beans are meant to exist together.
 */
package cn.tellerex.framework.ms.config;

import cn.tellerex.framework.base.config.properties.ProjectConfigBean;
import cn.tellerex.framework.base.core.eureka.EurekaRegistryFetchTimer;
import cn.tellerex.framework.ms.core.EurekaStatusChangedListener;
import cn.tellerex.framework.ms.core.IEndpointStripPrefixAnalyst;
import cn.tellerex.framework.ms.core.IFrameworkAuthApi;
import cn.tellerex.framework.ms.core.MicroServiceApiReporter;
import cn.tellerex.framework.ms.core.impl.EndpointStripPrefixAnalystImpl;
import cn.tellerex.framework.ms.core.impl.FrameworkAuthApiImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 框架中间件的自动配置
 */
@Import({SwaggerAnalyseAutoConfig.class, DefaultAnalyseAutoConfig.class})
@ComponentScan({"cn.tellerex.framework.ms.api.backend"})
@EnableFeignClients({"cn.tellerex.framework.gateway.sdk.feign", "cn.tellerex.framework.ms.feign"})
@EnableScheduling
@EnableConfigurationProperties(ProjectConfigBean.class)
public class FrameworkMicroServiceAutoConfig {
    private static final Logger log = LoggerFactory.getLogger(FrameworkMicroServiceAutoConfig.class);


    @Bean
    MicroServiceApiReporter getMicroServiceOpenapiReporter() {
        return new MicroServiceApiReporter();
    }

    // The listener's half-hourly cron method only fires because this class enables scheduling.
    @Bean
    EurekaStatusChangedListener getEurekaStatusChangedListener() {
        return new EurekaStatusChangedListener();
    }

    /**
     * 转发注册分析器
     *
     * @return 转发注册分析器
     */
    @Bean
    IEndpointStripPrefixAnalyst getEndpointStripPrefixAnalyst() {
        return new EndpointStripPrefixAnalystImpl();
    }

    /**
     * Eureka注册表拉取工具
     *
     * @return Eureka注册表拉取工具
     */
    @Bean
    @ConditionalOnMissingBean(EurekaRegistryFetchTimer.class)
    EurekaRegistryFetchTimer getEurekaRegistryFetchTimer() {
        // Created only when no other EurekaRegistryFetchTimer bean exists, so an application can
        // supply its own; the status listener adds its task to whichever instance is present.
        return new EurekaRegistryFetchTimer();
    }

    /**
     * 权限请求接口实现，仅在配置了框架密钥时启用
     *
     * @return 框架权限请求接口实现
     */
    @ConditionalOnProperty("wine.project.framework-secret-key")
    @Bean
    IFrameworkAuthApi getFrameworkAuthApi() {
        // Spring's ConditionalOnProperty without a havingValue matches when the property is set to
        // any value other than "false", so the auth API bean is absent when the secret key is not
        // configured.
        return new FrameworkAuthApiImpl();
    }
}
