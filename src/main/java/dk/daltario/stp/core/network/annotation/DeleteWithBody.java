/*
 * Retrofit method annotation that sends an HTTP DELETE; because hasBody is true, a request body is
 * allowed. value holds the relative path, and runtime retention lets Retrofit read it
 * reflectively.
 */
package dk.daltario.stp.core.network.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@RestMethod(value = "DELETE", hasBody = true)
public @interface DeleteWithBody {
    String value();
}
