/*
 * Stand-in for Aria's com.arialyy.aria.core.inf.AbsNormalEntity: only named as a type argument of the
 * generated listener proxies.
 */
package com.arialyy.aria.core.inf;

public abstract class AbsNormalEntity {
}
