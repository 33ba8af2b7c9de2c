/*
 * Runtime annotation for parameters and fields that gives a name in value() and a formatTag, which
 * defaults to NORMAL and can also be LIST or MAP.
 */
package com.dortafen.util.net.typer.tag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义参数注解
 */
@Retention(RetentionPolicy.RUNTIME)  // 运行时有效
@Target({ElementType.PARAMETER, ElementType.FIELD})  // 该注解只能应用于参数和字段上
public @interface TyperParam {
    String value() default "";

    TyperTag formatTag() default TyperTag.NORMAL;

    enum TyperTag {
        NORMAL, LIST, MAP
    }
}
