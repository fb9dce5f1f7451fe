/*
 * Builds a validation set from the field annotations of nested classes and judges JSON trees with
 * it, each tree paired with its expected first message, or null when it is valid. The same trees
 * are then judged by a set rebuilt from its serialized text, so that set must give identical
 * answers. Messages name the failing field by its dotted path from the root, e.g.
 * contact.address.zip.
 */
package garrato.core.validations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import garrato.core.annotations.GarraToVal_NotNull;
import garrato.core.annotations.GarraToVal_NumberRange;
import garrato.core.annotations.StrProp;

import org.junit.jupiter.api.Test;

class PathValidationSetTest {

	/**
	 * zip must be present, at most five characters long and made only of digits.
	 */
	static class Address {
		@GarraToVal_NotNull
		@StrProp(maxLength = 5, pattern = "[0-9]+")
		private String zip;
	}

	static class Contact {
		private Address address;
	}

	static class Addresses {
		private Address home;
		private Address work;
	}

	static class Person {
		@GarraToVal_NotNull
		@StrProp(oneOf = {"mr", "ms"})
		private String title;
		@GarraToVal_NumberRange(min = 0, max = 150)
		private int age;
		@StrProp(maxLength = 8)
		private String nick;
		private Contact contact;
	}

	/**
	 * Each row holds JSON written with single quotes, which judges turns into double quotes before
	 * parsing, followed by the expected message. In the fourth row contact is absent, yet its
	 * nested zip still fails as empty.
	 */
	private static final String[][] TREES = {
		{"{'title':'ms','age':30,'contact':{'address':{'zip':'12345'}}}", null},
		{"{'age':30,'contact':{'address':{'zip':'12345'}}}", "title cannot be empty"},
		{"{'title':null,'age':30,'contact':{'address':{'zip':'12345'}}}", "title cannot be empty"},
		{"{'title':'ms','age':30}", "contact.address.zip cannot be empty"},
		{"{'title':'dr','age':30,'contact':{'address':{'zip':'12345'}}}", "title not in [mr, ms]"},
		{"{'title':'mr','age':200,'contact':{'address':{'zip':'12345'}}}", "age value 200 violates Between 0 & 150"},
		{"{'title':'mr','age':'old','contact':{'address':{'zip':'12345'}}}", "age is not numeric"},
		{"{'title':'mr','nick':'far too long','contact':{'address':{'zip':'12345'}}}", "nick length must be <= 8"},
		{"{'title':'mr','contact':{'address':{'zip':'1234a'}}}", "contact.address.zip is invalid"},
		{"{'title':'mr','contact':{'address':{'zip':123}}}", "contact.address.zip is not a valid text"},
	};

	private static void judges(PathValidationSet set) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		for (String[] tree : TREES) {
			// The third argument makes a failing row report its own input.
			assertEquals(tree[1], set.validate(mapper.readTree(tree[0].replace('\'', '"'))), tree[0]);
		}
	}

	@Test
	void validationsFromAnnotationsJudgeTreesAliveAndReadBack() throws Exception {
		PathValidationSet set = PathValidationSet.getValidations(Person.class);
		judges(set);
		judges(PathValidationSet.deserialize(set.serialize()));
		// A class with no annotated fields is expected to give null rather than an empty set.
		assertNull(PathValidationSet.getValidations(String.class));
		// home passes with zip 1, but work is absent, so work's required zip is reported.
		assertEquals("work.zip cannot be empty", PathValidationSet.getValidations(Addresses.class)
				.validate(new ObjectMapper().readTree("{\"home\":{\"zip\":\"1\"}}")));
	}
}
