/*
 * Binds a dotted JSON path such as "item.qty" to a ValidationChain. parse builds one from a
 * reflected field's annotations, prefixing the field name with the parent path; validate walks the
 * path down from the root node and hands whatever it finds, or null, to the chain along with the
 * path for error messages. serialize and deserialize convert to and from a JSON object holding
 * path, description and validations.
 */
package garrato.core.validations;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import garrato.core.annotations.GarraToVal_NotNull;
import garrato.core.annotations.GarraToVal_NumberRange;
import garrato.core.annotations.StrProp;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class PathValidation {

	public static PathValidation parse(Field f, String node) {
		List<Validation> fieldV = new ArrayList<>();
		Annotation[] annotations = f.getDeclaredAnnotations();
		// node is the parent prefix ending in a dot, or empty for top-level fields.
		String path = node + f.getName();

		boolean mandatory = false;

		for (Annotation a : annotations) {
			if (a instanceof GarraToVal_NotNull) {
				mandatory = true;
				fieldV.add(new NotNull());
			} else if (a instanceof GarraToVal_NumberRange) {
				long min = ((GarraToVal_NumberRange) a).min();
				long max = ((GarraToVal_NumberRange) a).max();
				fieldV.add(new NumberRange(min, max, f));
			} else if (a instanceof StrProp) {
				StrPropValidation v = new StrPropValidation();
				v.setMaxLength(((StrProp) a).maxLength());
				v.setOneOf(((StrProp) a).oneOf());
				v.setPattern(((StrProp) a).pattern());

				fieldV.add(v);
			}
		}

		// Any field without GarraToVal_NotNull gets Optional, so every field yields a non-empty
		// chain.
		if (!mandatory) {
			fieldV.add(new Optional());
		}

		return new PathValidation(path, fieldV.toArray(new Validation[fieldV
				.size()]));
	}

	private final String[] tokens;
	private final int recurseLimit;
	private final ValidationChain v;
	private final String path;

	public String getPath() {
		return path;
	}

	public ValidationChain getValidationChain() {
		return v;
	}

	/**
	 * PathValidation
	 * 
	 * @param path
	 *            Json Path
	 * @param v
	 *            <code>ValidationChain</code>
	 */
	public PathValidation(String path, ValidationChain v) {
		this.path = path;
		// split yields zero tokens only when the path is all dots, such as "."; the whole path is
		// then kept as one token.
		String[] tokens = path.split("\\.");
		if (tokens.length == 0) {
			tokens = new String[1];
			tokens[0] = path;
		}
		this.tokens = tokens;
		this.v = v;
		// Index of the last token, where recurseMatch stops descending.
		this.recurseLimit = tokens.length - 1;
	}

	public PathValidation(String path, Validation... v) {
		this(path, new ValidationChain(v));
	}

	public boolean isNotNullChecked() {
		return v.isNotNullChecked();
	}

	/**
	 * Validate the specific path
	 * 
	 * @param root
	 *            <code>JsonNode</code>
	 * @return error message or null
	 */
	public String validate(JsonNode root) {
		return v.validate(recurseMatch(root, 0), path);
	}

	/**
	 * Example: tokens ["item","qty"] read root.item and then its qty; a missing object or key at
	 * any step returns null, so the chain sees an absent value.
	 */
	private JsonNode recurseMatch(JsonNode node, int i) {
		JsonNode child = node.get(tokens[i]);
		return child == null ? null
				: (this.recurseLimit == i ? child : recurseMatch(child, i + 1));
	}

	@Override
	public final String toString() {
		return this.path + ":" + this.v;
	}

	public ObjectNode serialize() throws Exception {
		JsonNodeFactory factory = new JsonNodeFactory(false);
		ObjectNode node = factory.objectNode();
		node.put("path", path);
		node.put("description", v.toString());
		node.put("validations", v.serialize());

		return node;
	}

	public static PathValidation deserialize(ObjectNode node)
			throws IOException, ClassNotFoundException {
		// If the chain deserializes to null, the whole entry is dropped.
		ValidationChain vc = ValidationChain.deserialize((ArrayNode) node
				.get("validations"));

		if (vc != null) {
			return new PathValidation(node.get("path").asText(), vc);
		} else {
			return null;
		}
	}
}
