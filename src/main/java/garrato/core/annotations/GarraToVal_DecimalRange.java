/*
 * Field annotation carrying decimal lower and upper bounds; by default they span all finite
 * doubles.
 */
package garrato.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines the Decimal Range for a field
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface GarraToVal_DecimalRange {
	/**
	 * Negative MAX_VALUE is the lowest finite double.
	 */
	public double min() default -Double.MAX_VALUE;
	
	public double max() default Double.MAX_VALUE;
}
