/*
 * Stand-in for the support library's android.support.annotation.Nullable (support-annotations,
 * not on Maven Central): a marker with no effect.
 */
package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
