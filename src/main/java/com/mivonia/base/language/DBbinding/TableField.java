/*
 * Runtime field annotation: include=false leaves the field unmapped; primary=true marks the one
 * key column.
 */
package com.mivonia.base.language.DBbinding;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TableField {
    boolean include() default true;
    boolean primary() default false;
}
