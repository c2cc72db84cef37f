/*
 * Stand-in for the Android support annotations' android.support.annotation.Nullable: marks a
 * value that may be null. It has no effect at run time.
 */
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
