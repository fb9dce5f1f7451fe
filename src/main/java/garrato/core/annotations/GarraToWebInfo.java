package garrato.core.annotations;

import garrato.core.WebDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * GarraToWebInfo identifies if the class or a method is exposed through webserver
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface GarraToWebInfo {
	public String path() default "";
	public int maxContentSize() default 200000;
	// POST alone is the default; list several methods to accept more than one.
	public WebDef.WebMethod[] methods() default WebDef.WebMethod.POST;
}
