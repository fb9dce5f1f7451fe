/*
 * Builds, caches and runs the validations for a class. getValidations walks the class and its
 * superclasses by reflection, descending into nested object fields with dotted prefixes, and
 * caches the result per class in a static map. The resulting PathValidations are split into those
 * whose chain has a not-null check and the rest; validate runs the first group before the second
 * and returns the first error. serialize and deserialize move a set to and from a JSON array
 * string.
 */
package garrato.core.validations;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * The Collection of PathValidation for a class
 * 
 */
public final class PathValidationSet {
	/**
	 * Cache marker for classes with no validations, so they are not scanned again; callers receive
	 * null for them.
	 */
	private static final PathValidationSet NULL = new PathValidationSet();

	private static final Map<Class<?>, PathValidationSet> MAPPED_VALIDATIONS = new HashMap<>();

	private static Set<Class<?>> wrappedClassType = new HashSet<Class<?>>();
	private static Set<Class<?>> collectionClassType = new HashSet<Class<?>>();

	static {
		wrappedClassType.add(Boolean.class);
		wrappedClassType.add(Character.class);
		wrappedClassType.add(Byte.class);
		wrappedClassType.add(Short.class);
		wrappedClassType.add(Integer.class);
		wrappedClassType.add(Long.class);
		wrappedClassType.add(Float.class);
		wrappedClassType.add(Double.class);
		wrappedClassType.add(Void.class);

		collectionClassType.add(Set.class);
		collectionClassType.add(Map.class);
		collectionClassType.add(List.class);
		collectionClassType.add(Queue.class);
		collectionClassType.add(Collection.class);
	}

	public static PathValidationSet getValidations(Class<?> clazz) {
		PathValidationSet cachedVal = MAPPED_VALIDATIONS.get(clazz);
		if (cachedVal != null) {
			return cachedVal == NULL ? null : cachedVal;
		}

		// Leaf types such as String, wrappers, enums and the listed collection types have no
		// fields to check.
		if (isPrimitive(clazz)) {
			MAPPED_VALIDATIONS.put(clazz, NULL);
			return null;
		}

		List<PathValidation> v = new ArrayList<>();
		Class<?> _clazz = clazz;
		Set<Class<?>> visitedClasses = new HashSet<>();
		// Each superclass is scanned with an empty prefix, so inherited fields appear as top-level
		// paths; the walk stops before Object.
		do {
			recurse(_clazz, "", v, visitedClasses);
			_clazz = _clazz.getSuperclass();
		} while (_clazz != null && _clazz != Object.class);

		// This only happens when no class in the hierarchy declares a non-static, non-transient
		// field, since every such field gets a PathValidation.
		if (v.isEmpty()) {
			MAPPED_VALIDATIONS.put(clazz, NULL);
			return null;
		}

		PathValidationSet val = new PathValidationSet(v.toArray(new PathValidation[v.size()]));
		MAPPED_VALIDATIONS.put(clazz, val);

		return val;
	}

	private static boolean isPrimitive(Class<?> clazz) {
		return clazz.isPrimitive() || clazz.equals(String.class)
				|| wrappedClassType.contains(clazz) || collectionClassType.contains(clazz) || clazz.isEnum();
	}

	private final PathValidation[] notNullValidations;
	private final PathValidation[] otherValidations;

	public PathValidation[] getNotNullValidations() {
		return notNullValidations;
	}

	public PathValidation[] getOtherValidations() {
		return otherValidations;
	}

	private static void recurse(Class<?> clazz, String node, List<PathValidation> v, Set<Class<?>> visitedClasses) {
		// visitedClasses holds only the classes on the current descent, because each is removed on
		// return. This stops self-reference loops: a Person with a Person parent field gives path
		// "parent" but no "parent.parent". The same type used in two sibling fields is still
		// scanned once under each prefix.
		if (visitedClasses.contains(clazz)) {
			return;
		}

		visitedClasses.add(clazz);

		Field[] fields = clazz.getDeclaredFields();
		for (Field f : fields) {
			if (!Modifier.isNative(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())
					&& !Modifier.isTransient(f.getModifiers())) {
				PathValidation pv = PathValidation.parse(f, node);
				if (pv != null) {
					v.add(pv);
				}
				// nested object field
				if (!isPrimitive(f.getType())) {
					// Nested types contribute only their own declared fields, not inherited ones.
					recurse(f.getType(), node + f.getName() + ".", v, visitedClasses);
				}
			}
		}
		visitedClasses.remove(clazz);
	}

	public PathValidationSet(PathValidation... validations) {
		List<PathValidation> notNulls = new ArrayList<PathValidation>();
		List<PathValidation> nulls = new ArrayList<PathValidation>();

		for (PathValidation x : validations) {
			if (x.isNotNullChecked()) {
				notNulls.add(x);
			} else {
				nulls.add(x);
			}
		}

		notNullValidations = notNulls.toArray(new PathValidation[notNulls.size()]);
		otherValidations = nulls.toArray(new PathValidation[nulls.size()]);
	}

	/**
	 * Validate a Json Node
	 * 
	 * @param root
	 *            <code>JsonNode</code>
	 * @return null if success. else the first validation message
	 */
	public String validate(JsonNode root) {
		// Not-null checks run first, so a missing mandatory field is reported before range or
		// format errors elsewhere.
		for (PathValidation v : notNullValidations) {
			String result = v.validate(root);
			if (result != null) {
				return result;
			}
		}

		for (PathValidation v : otherValidations) {
			String result = v.validate(root);
			if (result != null) {
				return result;
			}
		}

		return null;
	}

	public String serialize() throws Exception {
		JsonNodeFactory factory = new JsonNodeFactory(false);
		ArrayNode node = factory.arrayNode();
		for (PathValidation a : notNullValidations) {
			node.add(a.serialize());
		}
		for (PathValidation a : otherValidations) {
			node.add(a.serialize());
		}

		return node.toString();
	}

	public static PathValidationSet deserialize(String content)
			throws IOException, ClassNotFoundException {
		// A null input, or an array where no entry survives deserialization, gives null, matching
		// what getValidations returns for classes with nothing to check.
		if (content == null) {
			return null;
		}

		ObjectMapper mapper = new ObjectMapper();
		ArrayNode node = (ArrayNode) mapper.readTree(content);
		List<PathValidation> a = new ArrayList<>();

		for (int i = 0; i < node.size(); i++) {
			PathValidation pv = PathValidation
					.deserialize((ObjectNode) node.get(i));
			if (pv != null) {
				a.add(pv);
			}
		}

		if (a.size() == 0) {
			return null;
		} else {
			// The constructor re-partitions the entries by their not-null check.
			return new PathValidationSet(a.toArray(new PathValidation[a
					.size()]));
		}
	}
}
