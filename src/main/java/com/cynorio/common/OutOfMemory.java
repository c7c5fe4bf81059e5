package com.cynorio.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 源码级标记注解
 */
@Retention(RetentionPolicy.SOURCE)
public @interface OutOfMemory {
}
