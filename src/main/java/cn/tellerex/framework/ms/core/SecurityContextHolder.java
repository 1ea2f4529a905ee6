/*
 * Resolves the authenticated principal of the HTTP request bound to the current thread by reading
 * the X-Auth-Principal header. The header is parsed as plain JSON or as Base64 text of
 * gzip-compressed JSON. The parsed result is cached per thread, keyed by the raw header value.
 * getClientIdOfCurrentRequest builds on getGrantedPrincipal and falls back to the X-Auth-Client
 * header. Both rely on getCurrentRequest, which yields null outside a request context.
 */
package cn.tellerex.framework.ms.core;

import cn.tellerex.common.exception.BusinessSilentException;
import cn.tellerex.common.exception.CommonExceptions;
import cn.tellerex.common.utils.GzipUtils;
import cn.tellerex.common.utils.JsonUtils;
import cn.tellerex.framework.base.vo.security.GrantedPrincipal;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SecurityContextHolder {
    private static final Logger log = LoggerFactory.getLogger(SecurityContextHolder.class);
    /**
     * Pairs the raw header text with its parsed principal; a lookup hits only when the current
     * header equals the stored key, so a reused thread that sees a different header parses again.
     */
    private static final ThreadLocal<Pair<String, GrantedPrincipal>> principalThreadLocalCache = new ThreadLocal<>();


    /**
     * 获取当前Http请求的当前认证用户实体
     */
    public static GrantedPrincipal getGrantedPrincipal() {
        HttpRequest currentRequest = getCurrentRequest();
        // Null means no request attributes are bound to this thread, so callers get null instead
        // of an exception.
        if (currentRequest == null) {
            log.warn("非HttpRequest请求，请从当前逻辑代码的自定义参数中获取");
            return null;
        }

        String grantedPrincipalJson = currentRequest.getHeaders().getFirst("X-Auth-Principal");
        // A missing or blank header yields null, not an error.
        if (StringUtils.isBlank(grantedPrincipalJson)) {
            log.warn("用户未登录或不是通过gateway发起的请求");
            return null;
        }

        // 优化性能, 一次http请求中可能需要频繁获取用户身份信息
        Pair<String, GrantedPrincipal> grantedPrincipalPair = principalThreadLocalCache.get();
        // Objects.equals compares the full header text, so an identical header seen again on this
        // thread returns the cached object without decoding.
        if (grantedPrincipalPair != null && Objects.equals(grantedPrincipalPair.getKey(), grantedPrincipalJson)) {
            return grantedPrincipalPair.getValue();
        }

        // 跨系统传递，传递的是原始Json字符串或经Gzip压缩后Base64编码的Json字符串
        GrantedPrincipal grantedPrincipal;
        try {
            // Braces at both ends are the only test for plain JSON; any other value is
            // Base64-decoded, gunzipped and read as UTF-8 before parsing.
            if (grantedPrincipalJson.startsWith("{") && grantedPrincipalJson.endsWith("}")) {
                grantedPrincipal = JsonUtils.json2Obj(grantedPrincipalJson, GrantedPrincipal.class);
            } else {
                String rawGrantedPrincipalJson = new String(GzipUtils.decompress(Base64.getDecoder().decode(grantedPrincipalJson)), StandardCharsets.UTF_8);
                grantedPrincipal = JsonUtils.json2Obj(rawGrantedPrincipalJson, GrantedPrincipal.class);
            }
        } catch (Exception e) {
            // Any failure in Base64 decoding, decompression or JSON parsing becomes a PARAM_ERROR
            // carrying the header name and raw value, and the cache is left unchanged.
            throw new BusinessSilentException(CommonExceptions.PARAM_ERROR, String.format("无效的 header[%s]:%s", "X-Auth-Principal", grantedPrincipalJson));
        }

        // Stored only after a successful parse.
        principalThreadLocalCache.set(Pair.of(grantedPrincipalJson, grantedPrincipal));
        return grantedPrincipal;
    }

    /**
     * 根据当前请求获取到的ClientId
     */
    public static String getClientIdOfCurrentRequest() {
        // A principal from the header takes precedence, and a malformed header throws here rather
        // than falling back.
        GrantedPrincipal grantedPrincipal = getGrantedPrincipal();
        if (grantedPrincipal != null) {
            return grantedPrincipal.getClientId();
        }

        HttpRequest currentRequest = getCurrentRequest();
        // Reached when there is no request or no principal header; returns null without a request.
        return currentRequest == null ? null : currentRequest.getHeaders().getFirst("X-Auth-Client");
    }

    /**
     * 获取当前 http 请求对象。Servlet 请求会被包装为 {@link HttpRequest}，无请求上下文时返回 null
     */
    protected static HttpRequest getCurrentRequest() {
        try {
            // currentRequestAttributes throws when nothing is bound to the thread; the catch below
            // turns that into null.
            RequestAttributes requestAttributes = RequestContextHolder.currentRequestAttributes();
            if (requestAttributes instanceof ServletRequestAttributes) {
                // Each call wraps the servlet request in a new ServletServerHttpRequest so headers
                // are read through HttpHeaders.
                return new ServletServerHttpRequest(((ServletRequestAttributes) requestAttributes).getRequest());
            } else {
                // Other attribute types are cast directly; a failed cast is also caught and yields
                // null.
                return (HttpRequest) requestAttributes;
            }
        } catch (Exception ignored) {
            return null;
        }
    }
}
