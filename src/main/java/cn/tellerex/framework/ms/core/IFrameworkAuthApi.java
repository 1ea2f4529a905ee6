package cn.tellerex.framework.ms.core;

import cn.tellerex.common.vo.JsonResult;
import cn.tellerex.framework.base.enums.ApiTypeEnum;
import cn.tellerex.framework.base.vo.security.GrantedPrincipal;
import cn.tellerex.framework.base.vo.security.JwtGrantedResultVO;

import java.util.Date;

/**
 * 框架权限相关操作接口
 */
public interface IFrameworkAuthApi {
    /**
     * 根据身份颁发accessToken
     *
     * @param grantedPrincipal 身份信息
     * @return accessToken
     */
    JsonResult<JwtGrantedResultVO> generateAccessToken(GrantedPrincipal grantedPrincipal);

    /**
     * 根据身份颁发accessToken和refreshToken
     *
     * @param grantedPrincipal 身份信息
     * @param refreshTokenExpireTime refreshToken过期时间
     * @return accessToken
     */
    JsonResult<JwtGrantedResultVO> generateAccessTokenAndRefreshToken(GrantedPrincipal grantedPrincipal, Date refreshTokenExpireTime);

    /**
     * 重新颁发accessToken
     *
     * @param apiTypeEnum 接口类型
     * @param expiredAccessToken 过期的accessToken
     * @param refreshToken refreshToken
     * @return accessToken
     */
    JsonResult<JwtGrantedResultVO> refreshAccessToken(ApiTypeEnum apiTypeEnum, String expiredAccessToken, String refreshToken);

}
