// Stand-in for AIR's runtime API (com.adobe.fre), which no registry serves: an ActionScript value
// (int, Number, Boolean, String or an object of a named class) with its properties.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject {
    private final Object value;
    private final String className;
    private final Map<String, FREObject> properties = new HashMap<String, FREObject>();

    FREObject(Object value) {
        this.value = value;
        this.className = null;
    }

    /**
     * constructorArgs is ignored and no ActionScript object is built, so the result holds only the
     * class name; AIR runs that class's constructor with the arguments.
     */
    public FREObject(String className, FREObject[] constructorArgs) {
        this.value = null;
        this.className = className;
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Integer.class, "int");
    }

    public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Number.class, "Number").doubleValue();
    }

    public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return as(Boolean.class, "Boolean");
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return className == null && value == null ? null : as(String.class, "String");
    }

    public FREObject getProperty(String name) throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return properties.get(name);
    }

    public void setProperty(String name, FREObject propertyValue) throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        properties.put(name, propertyValue);
    }

    private <T> T as(Class<T> type, String asType) throws FRETypeMismatchException {
        if (!type.isInstance(value))
            throw new FRETypeMismatchException("not a " + asType + ": " + (className != null ? className : value));
        return type.cast(value);
    }
}
