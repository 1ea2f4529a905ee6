package cn.tellerex.stubs.gateway;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.eureka.server.EnableEurekaServer;
import org.springframework.util.DigestUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the gateway, which is the company's own product and is not here. It runs a real Eureka server,
 * registers itself in it as example-gateway, logs the API mappings that services report, and is a plain sign-in
 * stand-in: it answers requests signed with the shared framework secret key with new random tokens.
 * It routes nothing and checks no token.
 */
@SpringBootApplication
@EnableEurekaServer
@RestController
public class GatewayStandInApplication {
    private static final Logger log = LoggerFactory.getLogger(GatewayStandInApplication.class);

    @Value("${wine.project.framework-secret-key}")
    private String frameworkSecretKey;

    public static void main(String[] args) {
        SpringApplication.run(GatewayStandInApplication.class, args);
    }

    @PostMapping("/endpoint/api/register")
    public Map<String, Object> register(@RequestBody JsonNode report) {
        log.info("Report of {} ({}), stripPrefix {}", report.path("applicationName").asText(),
                report.path("description").asText(), report.path("stripPrefix").asText());
        for (JsonNode mapping : report.path("requestMappingInfos")) {
            log.info("  {} {} {} stripPrefix={} routePath={} description={}", mapping.path("apiType").asText(),
                    mapping.path("httpMethod"), mapping.path("uri"), mapping.path("stripPrefix").asText(),
                    mapping.path("routePath").asText(), mapping.path("description").asText());
        }
        return result(0, "OK", null);
    }

    @PostMapping("/endpoint/auth/token")
    public Map<String, Object> token(@RequestBody String principal,
                                     @RequestParam(defaultValue = "false") boolean generateRefreshToken,
                                     @RequestParam(required = false) String refreshTokenExpireTime,
                                     @RequestParam String noiseStr, @RequestParam String sign) {
        log.info("Token for {}, refresh token {} expiring {}", principal, generateRefreshToken, refreshTokenExpireTime);
        return signed(principal, noiseStr, sign) ? tokens(generateRefreshToken ? newToken() : null) : refused();
    }

    @PostMapping("/endpoint/auth/tokenRefresh")
    public Map<String, Object> tokenRefresh(@RequestParam String apiType, @RequestParam String accessToken,
                                            @RequestParam String refreshToken,
                                            @RequestParam String noiseStr, @RequestParam String sign) {
        log.info("Token refresh for {} {}", apiType, accessToken);
        return signed(accessToken + refreshToken, noiseStr, sign) ? tokens(refreshToken) : refused();
    }

    /* sign = MD5(data + noiseStr + framework secret key), as the services make it */
    private boolean signed(String data, String noiseStr, String sign) {
        return DigestUtils.md5DigestAsHex((data + noiseStr + frameworkSecretKey).getBytes(StandardCharsets.UTF_8)).equals(sign);
    }

    private static Map<String, Object> tokens(String refreshToken) {
        Map<String, Object> tokens = new LinkedHashMap<>();
        tokens.put("accessToken", newToken());
        tokens.put("refreshToken", refreshToken);
        return result(0, "OK", tokens);
    }

    private static Map<String, Object> refused() {
        return result(401, "sign mismatch", null);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
