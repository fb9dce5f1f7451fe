/*
 * Checks that a JSON value is numeric and lies between an inclusive min and max. The constructor
 * fits the bounds to the reflected field's type (long, int, short or byte, boxed or not), filling
 * unset bounds with that type's limits and rejecting bounds the type cannot hold; validate then
 * compares the node's decimal value with both bounds.
 */
package garrato.core.validations;

import com.fasterxml.jackson.databind.JsonNode;

import java.lang.reflect.Field;
import java.math.BigDecimal;

/**
 * Validations on Number Types
 *
 */
public final class NumberRange implements Validation {
	private long min = Long.MIN_VALUE;
	private long max = Long.MAX_VALUE;

	public NumberRange() {
		// do nothing
	}

	/**
	 * Example: an int field with min 1 and max unset gives 1..2147483647; a short field with max
	 * 40000 throws, as 40000 exceeds 32767. Any other field type, float or BigDecimal included,
	 * throws.
	 */
	public NumberRange(long min, long max, Field field) {
		Class<?> typeOfNumber = field.getType();

		if (typeOfNumber.equals(Long.class) || typeOfNumber.equals(long.class)) {
			setMin(min, Long.MIN_VALUE, typeOfNumber, field);
			setMax(max, Long.MAX_VALUE, typeOfNumber, field);
		} else if (typeOfNumber.equals(Integer.class)
				|| typeOfNumber.equals(int.class)) {
			setMin(min, Integer.MIN_VALUE, typeOfNumber, field);
			setMax(max, Integer.MAX_VALUE, typeOfNumber, field);
		} else if (typeOfNumber.equals(Short.class)
				|| typeOfNumber.equals(short.class)) {
			setMin(min, Short.MIN_VALUE, typeOfNumber, field);
			setMax(max, Short.MAX_VALUE, typeOfNumber, field);
		} else if (typeOfNumber.equals(Byte.class)
				|| typeOfNumber.equals(byte.class)) {
			setMin(min, Byte.MIN_VALUE, typeOfNumber, field);
			setMax(max, Byte.MAX_VALUE, typeOfNumber, field);
		} else {
			throw new IllegalArgumentException("Invalid Number Range on "
					+ typeOfNumber);
		}
	}

	private void setMin(long min, long absoluteMin, Class<?> type, Field field) {
		// Long.MAX_VALUE is the annotation's unset marker, so an explicit min of that value is
		// also read as unset.
		if (min == Long.MAX_VALUE) {
			setMin(absoluteMin);
		} else if (min < absoluteMin) {
			throw new IllegalArgumentException("Invalid min value for " + field
					+ " " + min);
		} else {
			setMin(min);
		}
	}

	private void setMax(long max, long absoluteMax, Class<?> type, Field field) {
		if (max == Long.MIN_VALUE) {
			setMax(absoluteMax);
		} else if (max > absoluteMax) {
			throw new IllegalArgumentException("Invalid max value for " + field
					+ " " + max);
		} else {
			setMax(max);
		}
	}

	/**
	 * @return the min
	 */
	public long getMin() {
		return min;
	}

	/**
	 * @param min
	 *            the min to set
	 */
	public void setMin(long min) {
		this.min = min;
	}

	/**
	 * @return the max
	 */
	public long getMax() {
		return max;
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(long max) {
		this.max = max;
	}

	@Override
	public String validate(JsonNode node, String path) {
		if (node == null) {
			// A missing value passes; absence is left to NotNull.
			return null;
		}
		if (node.isNumber()) {
			// BigDecimal comparison keeps fractions exact, so 2.5 passes a 1..3 range but fails a
			// 3..5 range.
			BigDecimal value = node.decimalValue();
			if (value.compareTo(BigDecimal.valueOf(min)) >= 0 && value.compareTo(BigDecimal.valueOf(max)) <= 0) {
				return null;
			}

			return path + " value " + value + " violates " + toString();
		}

		// Reached for strings such as "5" and for an explicit JSON null, which is present but not
		// a number.
		return path + " is not numeric";
	}

	@Override
	public final String toString() {
		return "Between " + min + " & " + max + "";
	}
}
