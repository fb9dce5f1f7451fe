/*
 * Describes one API of a service: its name, description, input and output type names, call
 * pattern, timeout and optional web binding. Type names are held as strings and turned into
 * classes only on request, with a trailing "[]" dropped so an array type resolves to its element
 * class. Definitions sort by name ignoring case and print as their name.
 */
package garrato.core;

import com.fasterxml.jackson.annotation.JsonIgnore;

import garrato.core.annotations.GarraToVal_NotNull;

import javax.xml.bind.annotation.XmlTransient;

public final class APIDef implements Comparable<APIDef> {

    /**
     * APIStats counts RR and RR_SESSION calls as outstanding until a response arrives; the other
     * two are counted as sent at once.
     */
    public enum APIType {
        RR, RR_SESSION, ONEWAY, BROADCAST;
    }

    @GarraToVal_NotNull
    private String name;
    private String description = "";
    @GarraToVal_NotNull
    private String inputType;
    private String outputType;
    @GarraToVal_NotNull
    private APIType apiType;
    /**
     * Stays 0 unless set.
     */
    private int timeoutMillis;
    private WebDef webDef;

    public APIDef() {
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * A null name gives null rather than an error. For "com.x.Foo[]" this loads com.x.Foo, the
     * element class, not the array class. A missing class surfaces as an unchecked
     * RuntimeException wrapping the ClassNotFoundException.
     */
    private Class<?> getClass(String name) {
        if (name == null) {
            return null;
        }
        try {
            if (name.endsWith("[]")) {
                return Class.forName(name.substring(0, name.length() - 2));
            } else {
                return Class.forName(name);
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Kept out of JSON and XML output so only the type name strings are serialized.
     */
    @JsonIgnore
    @XmlTransient
    public Class<?> getInputTypeClass() {
        return getClass(getInputType());
    }

    @JsonIgnore
    @XmlTransient
    public Class<?> getOutputTypeClass() {
        return getClass(getOutputType());
    }

    public WebDef getWebDef() {
        return webDef;
    }

    public void setWebDef(WebDef webDef) {
        this.webDef = webDef;
    }

    public APIType getApiType() {
        return apiType;
    }

    public void setApiType(APIType apiType) {
        this.apiType = apiType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInputType() {
        // Trimmed on read, so stray whitespace around a configured name cannot break
        // Class.forName; the field keeps the raw value.
        return inputType != null ? inputType.trim() : null;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getOutputType() {
        return outputType != null ? outputType.trim() : null;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }

    @Override
    public int compareTo(APIDef other) {
        // Names that differ only in case compare equal, so a sorted set or map keeps just one of
        // them.
        return name.toLowerCase().compareTo(other.name.toLowerCase());
    }

    @Override
    public String toString() {
        return name;
    }
}
