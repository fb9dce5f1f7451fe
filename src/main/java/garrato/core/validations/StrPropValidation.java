package garrato.core.validations;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Description of a Text validation.
 * 
 */
public class StrPropValidation implements Validation {

	private int maxLength;
	private String pattern;
	private String[] oneOf;

	
	/**
	 * Lookup set behind oneOf, rebuilt only by setOneOf. It is excluded from JSON and XML, so only
	 * oneOf is written out.
	 */
	@JsonIgnore @XmlTransient
	private transient Set<String> in = new HashSet<String>();
	/**
	 * Compiled form of pattern, set together with it. validate and toString test this field, not
	 * the string.
	 */
	@JsonIgnore @XmlTransient 
	private transient Pattern _pattern;

	
	
	
	/**
	 * Gets the maximum length.
	 * 
	 * @return the max length
	 */
	public int getMaxLength() {
		return maxLength;
	}
	/**
	 * Sets the maximum length.
	 * 
	 * @param maxLength the new max length
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	/**
	 * Gets the pattern.
	 * 
	 * @return the pattern
	 */
	public String getPattern() {
		return pattern;
	}
	/**
	 * Sets the pattern.
	 * 
	 * @param pattern the new pattern
	 */
	public void setPattern(String pattern) {
		// Null or empty input is ignored, so an earlier pattern stays in effect.
		if (pattern != null && !pattern.equals("")){
			this.pattern = pattern;
			this._pattern = Pattern.compile(pattern);
		}
	}
	/**
	 * Gets the one of.
	 * 
	 * @return the one of
	 */
	public String[] getOneOf() {
		return oneOf;
	}
	/**
	 * Sets the one of.
	 * 
	 * @param oneOf the new one of
	 */
	public void setOneOf(String[] oneOf) {
		// A null or empty array is ignored and keeps the previous list. Otherwise the set is
		// replaced, and duplicates collapse.
		if (oneOf != null && oneOf.length != 0) {
			this.oneOf = oneOf;

			this.in.clear();
			this.in.addAll(Arrays.asList(oneOf));
		}
	}
	@Override
	public String validate(JsonNode node, String path) {
		if (node == null){
			// allow nulls they should have a NotNull validation
			return null;
		}
		else if (!node.isTextual()){
			return path + " is not a valid text";
		}

		// Checks run in the order length, oneOf, pattern, and only the first failure is reported.
		// With maxLength 3, "abcd" gives "<path> length must be <= 3".
		String text = node.asText();
		if (text.length() > this.maxLength){
		    return path + " length must be <= " + this.maxLength;
		}

		if (this.oneOf != null){
			if (!this.in.contains(node.asText())){
				return path + " not in " + in;
			}
		}
		
		if (this._pattern != null) {
			if (!this._pattern.matcher(node.asText()).matches()){
				return path + " is invalid";
			}
		}
		
		return null;
	}

	@Override
	public final String toString(){
		String ret = "Text(Max Length=" + this.maxLength;
		if (this.oneOf != null) {
			ret += ", One Of " + this.in;
		}

		if (this._pattern != null) {
			ret += ", Pattern = " + this.pattern;
		}

		ret += ")"; 

		return ret;
	}

}
