package garrato.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Broadcast API is used on methods which are running on target systems only at
 * where service is running
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GarraToServiceAPI_Broadcast {
	/**
	 * Zero unless set; this is the only option for broadcast methods.
	 */
	public int timeoutMillis() default 0;
}
