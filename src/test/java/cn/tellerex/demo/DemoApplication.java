/*
 * Test service on the framework with Eureka and outbound HTTP replaced by Mockito mocks, plus
 * controllers covering each gateway annotation. Its static helpers build gateway applications and
 * instances, which other tests reuse to change what the mocked registry returns.
 */
package cn.tellerex.demo;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cn.tellerex.framework.base.annotation.HiddenApi;
import cn.tellerex.framework.base.annotation.ManageApi;
import cn.tellerex.framework.base.annotation.OpenApi;
import cn.tellerex.framework.base.annotation.PublicApi;
import cn.tellerex.framework.base.annotation.RestApi;
import cn.tellerex.framework.base.annotation.RoutePath;

import com.netflix.appinfo.InstanceInfo;
import com.netflix.appinfo.InstanceInfo.InstanceStatus;
import com.netflix.discovery.EurekaClient;
import com.netflix.discovery.shared.Application;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

/**
 * A service using the starter; Eureka and the gateway are mocks.
 */
@SpringBootApplication
public class DemoApplication {

    @Bean
    EurekaClient eurekaClient() {
        EurekaClient eurekaClient = mock(EurekaClient.class);
        // One UP and one DOWN gateway, so reporting tests expect posts to gw1 only.
        when(eurekaClient.getApplication("example-gateway"))
                .thenReturn(gateway(instance("http://gw1/", InstanceStatus.UP), instance("http://gw2/", InstanceStatus.DOWN)));
        return eurekaClient;
    }

    @Bean
    RestTemplate restTemplate() {
        // All outbound calls hit this mock, whose postForObject returns null; tests verify calls
        // rather than read responses.
        return mock(RestTemplate.class);
    }

    public static Application gateway(InstanceInfo... instances) {
        return new Application("example-gateway", Arrays.asList(instances));
    }

    public static InstanceInfo instance(String homePageUrl, InstanceStatus status) {
        // The home page URL also serves as instance id, keeping instances distinct; tests expect
        // the register URL to be built from it.
        return InstanceInfo.Builder.newBuilder().setAppName("example-gateway").setHostName("localhost").setInstanceId(homePageUrl)
                .setHomePageUrl(null, homePageUrl).setStatus(status).build();
    }

    @RestController
    @RequestMapping("demo")
    @Api(tags = "demo")
    public static class DemoController {
        @OpenApi(stripPrefix = "/open")
        @ApiOperation("say hello")
        @GetMapping("hello")
        public String hello() {
            return "hello";
        }

        @PublicApi
        @RoutePath("/pub/echo")
        @PostMapping("echo")
        public String echo() {
            return "echo";
        }

        @ManageApi
        @HiddenApi
        @GetMapping("hidden")
        public String hidden() {
            return "hidden";
        }
    }

    /**
     * The class annotation covers its methods: item is expected as REST_API, described by its
     * method name.
     */
    @RestApi
    @RestController
    public static class RestDemoController {
        @GetMapping("rest/item")
        public String item() {
            return "item";
        }
    }
}
