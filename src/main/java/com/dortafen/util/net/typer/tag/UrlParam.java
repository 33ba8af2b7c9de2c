/*
 * Marks a parameter whose argument's toString replaces the request URL in TyperProxy, overriding
 * the url given in @Request.
 */
package com.dortafen.util.net.typer.tag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求地址注解
 */

@Retention(RetentionPolicy.RUNTIME)  // 运行时有效
@Target({ElementType.PARAMETER, ElementType.FIELD})  // 该注解只能应用于参数和字段上
public @interface UrlParam {
    String value() default "";
}
