/*
 * Validation that accepts every value; its presence marks a field as having no NotNull check.
 */
package garrato.core.validations;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Defines that the field is optional
 * 
 */
public class Optional implements Validation {
	@Override
	public String validate(JsonNode node, String path) {
		return null;
	}

	@Override
	public final String toString() {
		return "Optional";
	}
}
