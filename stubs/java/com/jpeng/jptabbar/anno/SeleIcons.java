// Stand-in for the JPTabBar library (com.jpeng:JPTabBar), written for this app: marks the host
// activity's int array field holding the drawable resource ids of the selected tab icons.
package com.jpeng.jptabbar.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SeleIcons {
}
