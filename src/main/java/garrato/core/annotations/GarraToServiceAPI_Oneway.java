package garrato.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Oneway API is used on methods which don't respond back to caller
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GarraToServiceAPI_Oneway {
	/**
	 * Zero unless set; this is the annotation's only option.
	 */
	public int timeoutMillis() default 0;
}
