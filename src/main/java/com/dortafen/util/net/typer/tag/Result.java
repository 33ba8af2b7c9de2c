package com.dortafen.util.net.typer.tag;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 结果注解类
 */
@Retention(RetentionPolicy.RUNTIME)  // 运行时有效
@Target({ElementType.PARAMETER})  // 该注解只能应用于参数上
public @interface Result {
}
