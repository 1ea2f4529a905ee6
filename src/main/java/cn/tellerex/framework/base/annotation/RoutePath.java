/*
 * Method-only annotation giving an endpoint's gateway route path by hand; the reporter test
 * expects "/pub/echo" as routePath, and null without it.
 */
package cn.tellerex.framework.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 手动指定网关路由路径
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RoutePath {
    String[] value();
}
