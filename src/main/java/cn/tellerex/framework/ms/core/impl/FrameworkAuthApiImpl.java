/*
 * Signs and forwards token issue and refresh requests to the gateway through
 * FrameworkAuthFeignClient. Each public method first requires a configured framework secret key.
 * It then builds a request string from its inputs and gets a noise string and signature over that
 * string from ProjectConfigBean. These are sent as the noiseStr and sign parameters. Both
 * generation methods share one private helper that differs only in whether a refresh token is
 * requested and its expiry.
 */
package cn.tellerex.framework.ms.core.impl;

import cn.tellerex.common.exception.CommonExceptions;
import cn.tellerex.common.utils.AssertUtils;
import cn.tellerex.common.utils.JsonUtils;
import cn.tellerex.common.vo.JsonResult;
import cn.tellerex.framework.base.config.properties.ProjectConfigBean;
import cn.tellerex.framework.base.enums.ApiTypeEnum;
import cn.tellerex.framework.base.vo.security.GrantedPrincipal;
import cn.tellerex.framework.base.vo.security.JwtGrantedResultVO;
import cn.tellerex.framework.ms.core.IFrameworkAuthApi;
import cn.tellerex.framework.ms.feign.FrameworkAuthFeignClient;

import java.util.Date;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;

public class FrameworkAuthApiImpl implements IFrameworkAuthApi {
    @Autowired
    private FrameworkAuthFeignClient frameworkAuthFeignClient;
    @Autowired
    private ProjectConfigBean projectConfigBean;


    @Override
    public JsonResult<JwtGrantedResultVO> generateAccessToken(GrantedPrincipal reqVO) {
        // Refresh flag false and a null expiry, so only an access token is requested.
        return generateAccessToken(reqVO, false, null);
    }

    @Override
    public JsonResult<JwtGrantedResultVO> generateAccessTokenAndRefreshToken(GrantedPrincipal reqVO, Date refreshTokenExpireTime) {
        return generateAccessToken(reqVO, true, refreshTokenExpireTime);
    }

    @Override
    public JsonResult<JwtGrantedResultVO> refreshAccessToken(ApiTypeEnum apiType, String accessToken, String refreshToken) {
        AssertUtils.notNull(projectConfigBean.getFrameworkSecretKey(), CommonExceptions.SERVER_ERROR, "未配置项目操作密钥'wine.project.frameworkSecretKey'");
        AssertUtils.hasText(accessToken, CommonExceptions.PARAM_ERROR, "accessToken为空");
        AssertUtils.hasText(refreshToken, CommonExceptions.PARAM_ERROR, "refreshToken为空");

        // The signed data is the access token followed directly by the refresh token, with no
        // separator; the tokens themselves still travel as separate parameters.
        String requestData = accessToken + refreshToken;
        Pair<String, String> noiseStringAndSign = projectConfigBean.generateNoiseStringAndSign(requestData);
        return this.frameworkAuthFeignClient.refreshAccessToken(apiType, accessToken, refreshToken, noiseStringAndSign.getLeft(), noiseStringAndSign.getRight());
    }

    private JsonResult<JwtGrantedResultVO> generateAccessToken(GrantedPrincipal reqVO, Boolean generateRefreshToken, Date refreshTokenExpireTime) {
        AssertUtils.notNull(projectConfigBean.getFrameworkSecretKey(), CommonExceptions.SERVER_ERROR, "未配置项目操作密钥'wine.project.frameworkSecretKey'");

        // The signature is computed over JsonUtils' JSON of the principal, while the object itself
        // is handed to Feign as the request body.
        String requestData = JsonUtils.obj2Json(reqVO);
        Pair<String, String> noiseStringAndSign = projectConfigBean.generateNoiseStringAndSign(requestData);
        return this.frameworkAuthFeignClient.generateAccessToken(reqVO, generateRefreshToken, refreshTokenExpireTime, noiseStringAndSign.getLeft(), noiseStringAndSign.getRight());
    }
}
