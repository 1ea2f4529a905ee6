/*
 * Checks the report the demo service sends to gateways through the mocked RestTemplate: the
 * startup post, none while the UP gateways stay the same, a new one after a heartbeat reveals
 * another gateway, and a forced one. Also checks that no IFrameworkAuthApi bean exists without a
 * secret key.
 */
package cn.tellerex.framework.ms.core;

import static cn.tellerex.demo.DemoApplication.gateway;
import static cn.tellerex.demo.DemoApplication.instance;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;

import cn.tellerex.demo.DemoApplication;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netflix.appinfo.InstanceInfo.InstanceStatus;
import com.netflix.discovery.EurekaClient;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.client.discovery.event.HeartbeatEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.web.client.RestTemplate;

@SpringBootTest(classes = DemoApplication.class)
class MicroServiceApiReporterTest {
    private static final String GW1 = "http://gw1/endpoint/api/register";

    @Autowired
    private ApplicationContext context;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private EurekaClient eurekaClient;
    @Autowired
    private MicroServiceApiReporter reporter;

    @Test
    @SuppressWarnings("unchecked")
    void reportsApiMappingsToUpGatewaysWhenTheListChanges() throws Exception {
        ArgumentCaptor<HttpEntity<String>> request = ArgumentCaptor.forClass(HttpEntity.class);
        // Only the startup report to gw1 exists so far; gw2 is DOWN and gets nothing, as
        // verifyNoMoreInteractions confirms.
        verify(restTemplate).postForObject(eq(GW1), request.capture(), eq(String.class));
        verifyNoMoreInteractions(restTemplate);
        JsonNode report = new ObjectMapper().readTree(request.getValue().getBody());
        assertEquals("demo-service", report.get("applicationName").asText());
        assertEquals("demo-service", report.get("description").asText());
        // Expected order and content: hello keeps /open and its @ApiOperation text, echo has its
        // @RoutePath and the tag "demo", item gets its method name, and the @HiddenApi endpoint is
        // absent.
        assertEquals("[{\"stripPrefix\":\"/open\",\"apiType\":\"OPENAPI\",\"uri\":[\"/demo/hello\"],\"httpMethod\":[\"GET\"],\"routePath\":null,\"description\":\"say hello\"},"
                        + "{\"stripPrefix\":null,\"apiType\":\"PUBLIC_API\",\"uri\":[\"/demo/echo\"],\"httpMethod\":[\"POST\"],\"routePath\":\"/pub/echo\",\"description\":\"demo\"},"
                        + "{\"stripPrefix\":null,\"apiType\":\"REST_API\",\"uri\":[\"/rest/item\"],\"httpMethod\":[\"GET\"],\"routePath\":null,\"description\":\"item\"}]",
                report.get("requestMappingInfos").toString());

        // Same UP gateways as at startup, so no report is sent.
        reporter.reportRequestMappingInfoToGatewayIfNecessary();
        verifyNoMoreInteractions(restTemplate);

        when(eurekaClient.getApplication("example-gateway"))
                .thenReturn(gateway(instance("http://gw1/", InstanceStatus.UP), instance("http://gw3", InstanceStatus.UP)));
        // A heartbeat is expected to recheck the gateways; since gw3 is new, every UP gateway gets
        // the report again, gw1 included.
        context.publishEvent(new HeartbeatEvent(this, 1L));
        verify(restTemplate, times(2)).postForObject(eq(GW1), any(), eq(String.class));
        // gw3's home page lacks a trailing slash, yet the expected URL has exactly one slash
        // before endpoint.
        verify(restTemplate).postForObject(eq("http://gw3/endpoint/api/register"), any(), eq(String.class));

        // reportNow posts even though the gateway list is unchanged.
        reporter.reportNow();
        verify(restTemplate, times(3)).postForObject(eq(GW1), any(), eq(String.class));
    }

    @Test
    void frameworkAuthApiNeedsTheSecretKey() {
        assertTrue(context.getBeanProvider(IFrameworkAuthApi.class).getIfAvailable() == null);
    }
}
