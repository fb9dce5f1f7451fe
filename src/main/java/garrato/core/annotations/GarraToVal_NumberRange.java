/*
 * Field annotation giving integral bounds, which NumberRange checks against the field's number
 * type.
 */
package garrato.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines Minimum and Maximum values for a field
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GarraToVal_NumberRange {
	/**
	 * These swapped-looking defaults mark a bound as unset; NumberRange replaces them with the
	 * field type's limits.
	 */
	public long min() default Long.MAX_VALUE;
	
	public long max() default Long.MIN_VALUE;
}
