/*
 * Marks a method parameter whose argument TyperProxy puts into the model's unsigned parameters,
 * keyed by value(); runtime retention lets reflection see it.
 */
package com.dortafen.util.net.typer.tag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 不需要签名的参数注解类
 */
@Retention(RetentionPolicy.RUNTIME)  // 运行时有效
@Target({ElementType.PARAMETER, ElementType.FIELD})  // 该注解只能应用于参数和字段上
public @interface NoSignParam {
    String value() default "";

    int type() default 0;
}
