/*
 * Marks a parameter whose argument TyperProxy stores under value() among the model's signed
 * parameters, kept at runtime for reflection.
 */
package com.dortafen.util.net.typer.tag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 带签名的注解类
 */
@Retention(RetentionPolicy.RUNTIME)  // 运行时有效
@Target({ElementType.PARAMETER, ElementType.FIELD})  // 该注解只能应用于参数和字段上
public @interface SignParam {
    String value() default "";

    int type() default 0;
}
