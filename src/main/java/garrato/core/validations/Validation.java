package garrato.core.validations;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * 
 * Interface that defines validations.
 **/
public interface Validation {
    /**
     * Validates
     * 
     * @param node the node to be validated.
     * @param path represents the full path.
     * @return null if successful, otherwise the error message
     */
    public abstract String validate(JsonNode node, String path);
}
