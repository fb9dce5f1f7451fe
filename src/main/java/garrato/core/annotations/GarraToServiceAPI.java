package garrato.core.annotations;

import garrato.core.APIDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * GarraToServiceAPI annotation is used on methods which are exposed by the services. 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GarraToServiceAPI {
	public int timeoutMillis() default 0;
	public APIDef.APIType type() default APIDef.APIType.RR;
	/**
	 * Optional here with Void.class as the default, unlike GarraToServiceAPI_RR where it is
	 * required.
	 */
	public Class<?> responseType() default Void.class;
}
