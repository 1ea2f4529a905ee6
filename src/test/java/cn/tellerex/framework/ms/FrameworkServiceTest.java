/*
 * Boots the demo service with a gateway id and secret key, then drives the framework's system
 * endpoints through MockMvc and its token calls through IFrameworkAuthApi. The Feign client to the
 * gateway becomes a Mockito bean, so tests check what is sent outward, not real answers.
 */
package cn.tellerex.framework.ms;

import static cn.tellerex.demo.DemoApplication.instance;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import cn.tellerex.common.exception.BusinessSilentException;
import cn.tellerex.common.exception.CommonExceptions;
import cn.tellerex.demo.DemoApplication;
import cn.tellerex.framework.base.enums.ApiTypeEnum;
import cn.tellerex.framework.base.vo.security.GrantedPrincipal;
import cn.tellerex.framework.ms.core.IFrameworkAuthApi;
import cn.tellerex.framework.ms.feign.FrameworkAuthFeignClient;

import com.netflix.appinfo.ApplicationInfoManager;
import com.netflix.appinfo.InstanceInfo;
import com.netflix.appinfo.InstanceInfo.InstanceStatus;
import com.netflix.discovery.EurekaClient;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.DigestUtils;
import org.springframework.web.client.RestTemplate;

/**
 * The key "secret" lets the IFrameworkAuthApi bean exist and ends every expected sign in this
 * class.
 */
@SpringBootTest(classes = DemoApplication.class,
        properties = {"wine.framework.gateway.id=example-gateway", "wine.project.framework-secret-key=secret"})
@AutoConfigureMockMvc
class FrameworkServiceTest {
    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private EurekaClient eurekaClient;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private IFrameworkAuthApi frameworkAuthApi;
    // Replaces the Feign client in the context, so its calls return Mockito defaults and their
    // arguments can be captured.
    @MockBean
    private FrameworkAuthFeignClient frameworkAuthFeignClient;

    @Test
    void systemEndpoints() throws Exception {
        // Forgets the report posted at startup, so the verify below counts only the one this
        // request triggers.
        clearInvocations(restTemplate);
        mockMvc.perform(get("/system/reportRequestMappingInfoToGateway")).andExpect(content().string("true"));
        // gw1 is the only UP gateway DemoApplication returns; its register URL is its home page
        // plus endpoint/api/register.
        verify(restTemplate).postForObject(eq("http://gw1/endpoint/api/register"), any(), eq(String.class));

        InstanceInfo self = instance("http://self/", InstanceStatus.UP);
        ApplicationInfoManager applicationInfoManager = mock(ApplicationInfoManager.class);
        when(applicationInfoManager.getInfo()).thenReturn(self);
        // The endpoint is expected to read the status through this manager on each request, so
        // changing self's status below flips the answer without new stubbing.
        when(eurekaClient.getApplicationInfoManager()).thenReturn(applicationInfoManager);
        mockMvc.perform(get("/system/isUP")).andExpect(content().string("true"));
        self.setStatus(InstanceStatus.DOWN);
        mockMvc.perform(get("/system/isUP")).andExpect(content().string("false"));

        // Offline is expected to shut the Eureka client down and answer true.
        mockMvc.perform(get("/system/offline")).andExpect(content().string("true"));
        verify(eurekaClient).shutdown();
    }

    @Test
    void tokensAreAskedOfTheGatewayWithAMatchingSign() {
        GrantedPrincipal principal = new GrantedPrincipal();
        principal.setClientId("client-1");
        // Captors are reused; getValue returns the latest capture, so each assert checks the call
        // just verified.
        ArgumentCaptor<String> noise = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<String> sign = ArgumentCaptor.forClass(String.class);

        frameworkAuthApi.generateAccessToken(principal);
        verify(frameworkAuthFeignClient).generateAccessToken(eq(principal), eq(false), isNull(), noise.capture(), sign.capture());
        // The signed data is the principal as compact JSON, so a new GrantedPrincipal field
        // changes this expected string.
        assertEquals(md5("{\"clientId\":\"client-1\"}" + noise.getValue() + "secret"), sign.getValue());

        Date expireTime = new Date();
        frameworkAuthApi.generateAccessTokenAndRefreshToken(principal, expireTime);
        verify(frameworkAuthFeignClient).generateAccessToken(eq(principal), eq(true), eq(expireTime), any(), any());

        frameworkAuthApi.refreshAccessToken(ApiTypeEnum.OPENAPI, "access", "refresh");
        verify(frameworkAuthFeignClient).refreshAccessToken(eq(ApiTypeEnum.OPENAPI), eq("access"), eq("refresh"), noise.capture(), sign.capture());
        // For a refresh the data is both tokens joined without separator: "access" + "refresh"
        // gives "accessrefresh".
        assertEquals(md5("accessrefresh" + noise.getValue() + "secret"), sign.getValue());

        BusinessSilentException blank = assertThrows(BusinessSilentException.class,
                () -> frameworkAuthApi.refreshAccessToken(ApiTypeEnum.OPENAPI, "access", " "));
        assertEquals(CommonExceptions.PARAM_ERROR, blank.getException());
        // Proves the refused whitespace-only refresh never reached the gateway client.
        verifyNoMoreInteractions(frameworkAuthFeignClient);
    }

    private static String md5(String data) {
        return DigestUtils.md5DigestAsHex(data.getBytes(StandardCharsets.UTF_8));
    }
}
