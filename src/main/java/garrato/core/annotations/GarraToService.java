package garrato.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * GarraToService annotation is used on classes to identify classes as FDi Cloud
 * Service
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GarraToService {
	/**
	 * Required with no default, so every annotated service must state its version.
	 */
	public int version();
	public Class<?> configType() default String.class;
}
