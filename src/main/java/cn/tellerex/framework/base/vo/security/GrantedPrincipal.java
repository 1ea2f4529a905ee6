/*
 * Identity the gateway passes on to a service; it holds only the client id.
 */
package cn.tellerex.framework.base.vo.security;

import lombok.Data;

/**
 * 网关传递的认证身份
 */
@Data
public class GrantedPrincipal {
    private String clientId;
}
