/*
 * Access and refresh token pair that the token endpoints return inside JsonResult.
 */
package cn.tellerex.framework.base.vo.security;

import lombok.Data;

/**
 * 网关颁发的令牌
 */
@Data
public class JwtGrantedResultVO {
    private String accessToken;
    private String refreshToken;
}
