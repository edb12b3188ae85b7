/*
 * Stand-in for okhttp3.internal.SuppressSignatureCheck of OkHttp 4.x (the build uses OkHttp 3.14.9,
 * which lacks it): a build-time marker telling the API signature check to skip the annotated code.
 */

package okhttp3.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks code that calls platform APIs newer than the checked signature level; it changes nothing at
 * run time.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.CONSTRUCTOR, ElementType.TYPE, ElementType.METHOD})
public @interface SuppressSignatureCheck {
}
