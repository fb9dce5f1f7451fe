package garrato.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * API to send request to a Cloud Service Instance and response is sent back to
 * caller. Standard Request - Response model.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GarraToServiceAPI_RR {
	public boolean instanceOnly() default false;
	public int timeoutMillis() default 0;
	/**
	 * Required with no default, so every request-response method must name its response type.
	 */
	public Class<?> responseType();
}
