/*
 * Declares the gateway's token endpoints as a Feign client, which FrameworkAuthApiImpl calls. The
 * client is conditional on the wine.framework.gateway.id property. The target service name comes
 * from that same property, with a default in the placeholder. Both calls are POSTs that carry a
 * noiseStr and sign pair alongside the token data.
 */
package cn.tellerex.framework.ms.feign;

import cn.tellerex.common.vo.JsonResult;
import cn.tellerex.framework.base.enums.ApiTypeEnum;
import cn.tellerex.framework.base.vo.security.GrantedPrincipal;
import cn.tellerex.framework.base.vo.security.JwtGrantedResultVO;

import java.util.Date;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * generateAccessToken sends the principal as the request body, plus the refresh flag (default
 * false), an optional expiry date, the noise string and the signature as request parameters;
 * refreshAccessToken sends everything, including the API type and both tokens, as request
 * parameters.
 */
@ConditionalOnProperty("wine.framework.gateway.id")
@FeignClient(qualifier = "gatewayServer", name = "${wine.framework.gateway.id:auth-client-gateway}")
public interface FrameworkAuthFeignClient {
    /**
     * 生成Token
     */
    @PostMapping("/endpoint/auth/token")
    JsonResult<JwtGrantedResultVO> generateAccessToken(@RequestBody GrantedPrincipal reqVO,
                                                       @RequestParam(value = "generateRefreshToken", defaultValue = "false") Boolean generateRefreshToken,
                                                       @RequestParam(value = "refreshTokenExpireTime", required = false) Date refreshTokenExpireTime,
                                                       @RequestParam("noiseStr") String noiseStr,
                                                       @RequestParam("sign") String sign);

    /**
     * 刷新Token
     */
    @PostMapping("/endpoint/auth/tokenRefresh")
    JsonResult<JwtGrantedResultVO> refreshAccessToken(@RequestParam("apiType") ApiTypeEnum apiType,
                                                      @RequestParam("accessToken") String accessToken,
                                                      @RequestParam("refreshToken") String refreshToken,
                                                      @RequestParam("noiseStr") String noiseStr,
                                                      @RequestParam("sign") String sign);
}
