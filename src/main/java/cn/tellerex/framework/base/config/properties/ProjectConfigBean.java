/*
 * Binds wine.project properties and signs data for calls to the gateway with the framework secret
 * key, pairing each sign with the fresh noise the receiver needs to recompute it.
 */
package cn.tellerex.framework.base.config.properties;

import cn.tellerex.common.utils.security.MD5Utils;

import java.util.UUID;

import lombok.Data;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 项目配置
 */
@Data
@ConfigurationProperties("wine.project")
public class ProjectConfigBean {
    /* 框架密钥，与网关约定 */
    private String frameworkSecretKey;

    /**
     * @return 随机噪声串及 MD5(data + 噪声串 + 框架密钥)
     */
    public Pair<String, String> generateNoiseStringAndSign(String data) {
        // A random UUID without dashes gives 32 hex characters, so each call signs with new noise.
        String noiseString = UUID.randomUUID().toString().replace("-", "");
        // Plain concatenation: data "accessrefresh", noise n and key "secret" hash
        // "accessrefresh"+n+"secret"; an unset key is appended as the text "null".
        return Pair.of(noiseString, MD5Utils.instance().digest(data + noiseString + frameworkSecretKey));
    }
}
