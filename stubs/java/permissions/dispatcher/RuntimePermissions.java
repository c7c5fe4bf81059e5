/*
 * Stand-in for PermissionsDispatcher's @RuntimePermissions annotation (permissions.dispatcher).
 * Only the annotation processor reads it; its output, the *PermissionsDispatcher classes, is already
 * in the tree.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RuntimePermissions {
}
