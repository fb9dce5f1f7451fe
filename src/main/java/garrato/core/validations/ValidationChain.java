/*
 * Combines several validations into one that reports the first error found, in array order, and
 * converts the chain to and from a JSON array. The constructor scans the members once for a
 * NotNull and caches the answer for isNotNullChecked. serialize writes each member as an object
 * holding its canonical class name and its Jackson bean form. deserialize reverses this by loading
 * each class by name, leaves out Optional entries, and returns null when nothing is left.
 */
package garrato.core.validations;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 
 * The Class ValidationChain.
 */
public final class ValidationChain implements Validation {

    /**
     * The varargs array is stored as given, not copied, and notNullChecked is computed only in the
     * constructor.
     */
    private final Validation[] validations;
    private boolean notNullChecked;
    
    
    /**
     * Constructs a ValidationChain with validations.
     * 
     * @param validations validations
     */
    public ValidationChain(Validation... validations) {
        this.validations = validations;
        
        this.notNullChecked = false;
        // Because instanceof is used, a subclass of NotNull also sets the flag; with no
        // validations it stays false.
        for (Validation v : validations){
            if (v instanceof NotNull){
                this.notNullChecked = true;
                break;
            }
        }
        
    }
    
    /**
     * Returns the number of validations.
     * 
     * @return the number of validations
     */
    public final int size(){
        return this.validations.length;
    }

    /**
     * Gets the validation at index.
     * 
     * @param index the index
     * @return the validation
     */
    public Validation getValidation(int index){
        return this.validations[index];
    }
    
    @Override
    public final String validate(JsonNode node, String path) {
        // Stops at the first error, so later members never run: with two StrPropValidations of
        // maxLength 3 and 10, the text "abcdef" returns "path length must be <= 3" and the second
        // is skipped.
        for (Validation v : this.validations){
            String err = v.validate(node, path);
            if (err != null) {
                return err;
            }
        }
        
        // Null means every member passed; an empty chain always passes.
        return null;
    }
    
    /**
     * Returns whether the chain contains a NotNull validation.
     */
    public boolean isNotNullChecked() {
        return this.notNullChecked;
    }
    
    @Override
    public final String toString(){
        // Relies on each member's toString, for example "[Text(Max Length=10)]" for one
        // StrPropValidation with no oneOf and no pattern.
        return Arrays.toString(this.validations);
    }


    /**
     * The value goes through a string and back so that it becomes a JsonNode tree that can sit
     * inside the result array.
     */
    public ArrayNode serialize()  throws Exception {
        ObjectMapper m = new ObjectMapper();
        // Without this, a validation with no getters would make Jackson throw instead of writing
        // {}.
        m.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

        final JsonNodeFactory fac = new JsonNodeFactory(false);
        ArrayNode arr = fac.arrayNode();
        for (Validation v : this.validations){
            ObjectNode n = fac.objectNode();
            // deserialize passes this name to Class.forName to rebuild the member.
            n.put("type", v.getClass().getCanonicalName());

            // Fields marked @JsonIgnore, such as StrPropValidation's compiled pattern and lookup
            // set, are not written; they are rebuilt by the setters when the member is read back.
            String ser = m.writeValueAsString(v);
            JsonNode val = m.readTree(ser);
            n.put("value", val);
            
            arr.add(n);
        }

        return arr;
    }

    /**
     * Each element must be an object holding both "type" and "value"; a missing key fails with a
     * NullPointerException, an unknown class with ClassNotFoundException, and a class that is not
     * a Validation at the cast.
     */
    public static ValidationChain deserialize(ArrayNode arr) throws ClassNotFoundException, IOException {
        ObjectMapper m = new ObjectMapper();

        List<Validation> vs = new ArrayList<Validation>();

        for (int i = 0; i < arr.size(); i++) {
            ObjectNode n = (ObjectNode) arr.get(i);
            String json = n.get("value").toString();
            String type = n.get("type").asText();

            // Jackson fills the bean through its setters, so StrPropValidation compiles its regex
            // again in setPattern and refills its set in setOneOf.
            Validation ret = (Validation) m.readValue(json, Class.forName(type));

            // Optional validations are not added to the chain
            if (!(ret instanceof Optional)){
                vs.add(ret);
            }
        }

        // Callers must handle null, for example when every entry was an Optional.
        if (vs.isEmpty()){
            return null;
        }

        // The new chain scans its members for NotNull again, so isNotNullChecked reflects only the
        // kept members.
        return new ValidationChain(vs.toArray(new Validation[vs.size()]));
    }
}
