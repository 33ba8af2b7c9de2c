/*
 * Marks an interface method that TyperProxy turns into an HTTP request; value gives the request
 * type, POST unless set, and url gives the default address.
 */
package com.dortafen.util.net.typer.tag;

import com.dortafen.util.net.model.HttpRequestModel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求注解
 */

@Retention(RetentionPolicy.RUNTIME)  // 运行时有效
@Target(value = {ElementType.METHOD})  // 该注解只能应用于方法上
public @interface Request {
    HttpRequestModel.HttpType value() default HttpRequestModel.HttpType.HTTP_POST;//请求类型

    String url() default "";//请求的URL
}
