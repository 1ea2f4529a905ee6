/*
 * Sample endpoints under /example showing a service on the framework: gateway annotations on the
 * GET endpoints, token calls passed to IFrameworkAuthApi, and reads of the caller's identity from
 * SecurityContextHolder. The gateway's JsonResult goes back to the client unchanged.
 */
package cn.tellerex.example;

import cn.tellerex.common.vo.JsonResult;
import cn.tellerex.framework.base.annotation.HiddenApi;
import cn.tellerex.framework.base.annotation.OpenApi;
import cn.tellerex.framework.base.annotation.RoutePath;
import cn.tellerex.framework.base.enums.ApiTypeEnum;
import cn.tellerex.framework.base.vo.security.GrantedPrincipal;
import cn.tellerex.framework.base.vo.security.JwtGrantedResultVO;
import cn.tellerex.framework.ms.core.IFrameworkAuthApi;
import cn.tellerex.framework.ms.core.SecurityContextHolder;

import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("example")
public class ExampleController {
    /**
     * Required injection, so this controller only starts where IFrameworkAuthApi exists;
     * MicroServiceApiReporterTest finds no such bean without the framework secret key.
     */
    @Autowired
    private IFrameworkAuthApi frameworkAuthApi;

    @OpenApi(stripPrefix = "/open")
    @ApiOperation("Say hello")
    @GetMapping("hello")
    public String hello() {
        return "hello";
    }

    @OpenApi
    @RoutePath("/route/echo")
    @GetMapping("echo")
    public String echo(@RequestParam String text) {
        return text;
    }

    @OpenApi
    @HiddenApi
    @GetMapping("hidden")
    public String hidden() {
        return "not reported to the gateway";
    }

    @PostMapping("token")
    public JsonResult<JwtGrantedResultVO> token(@RequestBody GrantedPrincipal principal) {
        return frameworkAuthApi.generateAccessToken(principal);
    }

    @PostMapping("tokenWithRefreshToken")
    public JsonResult<JwtGrantedResultVO> tokenWithRefreshToken(@RequestBody GrantedPrincipal principal) {
        // The refresh token expires a day from now: 86,400,000 ms are added to the current time.
        return frameworkAuthApi.generateAccessTokenAndRefreshToken(principal, new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
    }

    @PostMapping("tokenRefresh")
    public JsonResult<JwtGrantedResultVO> tokenRefresh(@RequestParam String accessToken, @RequestParam String refreshToken) {
        return frameworkAuthApi.refreshAccessToken(ApiTypeEnum.OPENAPI, accessToken, refreshToken);
    }

    @GetMapping("principal")
    public GrantedPrincipal principal() {
        // Per SecurityContextHolderTest, this is null when no X-Auth-Principal header is sent, and
        // a bad header raises PARAM_ERROR.
        return SecurityContextHolder.getGrantedPrincipal();
    }

    @GetMapping("clientId")
    public String clientId() {
        return SecurityContextHolder.getClientIdOfCurrentRequest();
    }
}
