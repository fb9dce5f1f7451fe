package garrato.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * StrProp Annotation is used on string field to define string property
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface StrProp {
	public int maxLength() default Integer.MAX_VALUE;
	
	/**
	 * An empty pattern and an empty oneOf are the defaults; PathValidation.parse passes both on
	 * unchanged.
	 */
	public String pattern() default "";
	
	public String[] oneOf() default {};
}
