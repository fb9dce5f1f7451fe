package garrato.core.validations;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Validate if the element is null or not
 *
 */
public final class NotNull implements Validation {
	@Override
	public String validate(JsonNode node, String path) {
		// A missing field and an explicit JSON null both fail this check.
		return (node == null || node.isNull()) ? path + " cannot be empty" : null;
	}

	@Override
	public final String toString() {
		return "Mandatory";
	}
}
