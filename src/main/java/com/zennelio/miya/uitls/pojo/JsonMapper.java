/*
 * Maps JSON text, parsed with org.json, onto plain Java objects by reflection, and writes objects
 * back out as JSON text. Reading starts at fromJsonString or fromJsonObject. collectFields builds
 * a table from JSON key to field, and each matching key is assigned; arrays and collections go
 * through fromJsonArray and nested objects back through fromJsonObject. listFromJson and the two
 * map readers wrap the same paths, while toJson builds output by hand with three value-writing
 * helpers. mergeInto separately updates one list from another by an identifier field, and both
 * static tables are filled once at class load.
 */
package com.zennelio.miya.uitls.pojo;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMapper {

    /**
     * Maps each primitive type except boolean to its wrapper, so values can be built through the
     * wrapper's String constructor; looking up boolean yields null.
     */
    private static final Map<Class<?>, Class<?>> wrapperTypes = new HashMap<Class<?>, Class<?>>();
    private static final Map<Class<?>, Integer> typeCodes = new HashMap<Class<?>, Integer>();

    static {
        wrapperTypes.put(int.class, Integer.class);
        wrapperTypes.put(short.class, Short.class);
        wrapperTypes.put(char.class, Character.class);
        wrapperTypes.put(long.class, Long.class);
        wrapperTypes.put(float.class, Float.class);
        wrapperTypes.put(double.class, Double.class);
        wrapperTypes.put(byte.class, Byte.class);

        typeCodes.put(boolean.class, 0);
        typeCodes.put(byte.class, 1);
        typeCodes.put(int.class, 2);
        typeCodes.put(short.class, 3);
        typeCodes.put(char.class, 4);
        typeCodes.put(long.class, 5);
        typeCodes.put(float.class, 6);
        typeCodes.put(double.class, 7);
    }

    /**
     * Blank input, null input and text that is not a JSON object all yield null instead of an
     * exception; parse errors are swallowed silently.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String jsonString, Class<T> clazz) {

        T t = null;

        if (jsonString != null && jsonString.trim().length() != 0) {

            try {

                JSONObject jsonObject = new JSONObject(jsonString);

                t = (T) fromJsonObject(jsonObject, clazz);
            } catch (JSONException e) {
                // nothing to do
            }

        }
        return t;

    }

    /**
     * The target class needs a no-argument constructor reachable by newInstance. Any exception
     * while building or assigning is printed and null is returned, so one bad value loses the
     * whole object. Keys with no matching field and JSON null values leave the field at its
     * default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJsonObject(JSONObject jsonObject, Class<T> clazz) {

        if (jsonObject == JSONObject.NULL) {
            return null;
        }

        try {
            T targetObject = clazz.newInstance();

            Map<String, Field> fieldMap = new HashMap<String, Field>();
            collectFields(clazz, fieldMap);

            JSONArray jsonKeys = jsonObject.names();
            // names() returns null for an empty object, so the length falls back to 0 and the
            // result is an instance with every field at its default.
            for (int i = 0, len = jsonKeys == null ? 0 : jsonKeys.length(); i < len; i++) {

                String jsonKey = (String) jsonKeys.get(i);

                Field field = fieldMap.get(jsonKey);
                if (field == null) {
                    continue;
                }

                Object jsonValue = jsonObject.get(jsonKey);

                if (targetObject == null || jsonValue == JSONObject.NULL) {
                    continue;
                }

                Class<?> fieldType = field.getType();
                Class<?> valueType = jsonValue.getClass();


                // Branch order matters: arrays and collections are tried before the exact-type
                // test, and the last branch only handles nested JSON objects, so any other value
                // for an unmatched field type is ignored.
                if (fieldType.isArray()) {

                    List<?> array = fromJsonArray((JSONArray) jsonValue,
                            fieldType.getComponentType());

                    // The new array's runtime element type is the field's component type, which
                    // lets field.set accept it.
                    field.set(
                            targetObject,
                            array.toArray((Object[]) Array.newInstance(
                                    fieldType.getComponentType(), array.size())));

                } else if (Collection.class.isAssignableFrom(fieldType)) {

                    List<?> list = fromJsonArray((JSONArray) jsonValue,
                            fieldType);

                    Collection<Object> collection;
                    // Only the exact declared types List and Set are told apart; every other
                    // collection type also gets an ArrayList.
                    if (List.class == fieldType) {
                        collection = new ArrayList<Object>();
                    } else if (Set.class == fieldType) {
                        collection = new HashSet<Object>();
                    } else {
                        collection = new ArrayList<Object>();
                    }

                    collection.addAll(list);

                    field.set(targetObject, collection);

                } else if (valueType == field.getType()) {
                    // Exact runtime match, e.g. a JSON string for a String field or an Integer
                    // value for an Integer field.
                    field.set(targetObject, jsonValue);
                } else if (fieldType == String.class) {
                    // Any other value is stored as its text, e.g. JSON 42 becomes "42".
                    field.set(targetObject, jsonValue.toString());
                } else if (fieldType == boolean.class) {
                    // A JSON value that is not a Boolean throws ClassCastException here, which the
                    // outer catch turns into a null result.
                    field.set(targetObject, (Boolean) jsonValue);
                } else if (fieldType.isPrimitive()) {
                    // Other primitives go through the wrapper's String constructor, e.g. JSON 7
                    // for a long field becomes new Long("7"); text that does not parse throws.
                    field.set(targetObject,

                            newFromString(jsonValue,
                                    wrapperTypes.get(fieldType))

                    );
                } else if (Number.class.isAssignableFrom(fieldType)) {

                    // Boxed or other Number types are likewise built from the value's text.
                    field.set(targetObject,
                            newFromString(jsonValue, fieldType)

                    );

                } else if (fieldType == Date.class) {

                    // integer values are seconds, long values are milliseconds
                    if (Integer.class == valueType) {
                        // Multiplying by 1000L widens to long first, so a count of seconds such as
                        // 2000000000 does not overflow int; 1000 becomes 1000000 ms.
                        field.set(targetObject, new Date((Integer) jsonValue * 1000L));
                    } else {
                        // Any value that is not an Integer is cast to Long; a string or double
                        // throws and the whole object becomes null.
                        field.set(targetObject, new Date((Long) jsonValue));
                    }

                } else {

                    // Nested JSON objects are built recursively as the field's declared type.
                    if (valueType == JSONObject.class) {
                        field.set(targetObject,
                                fromJsonObject((JSONObject) jsonValue, fieldType));
                    }

                }
            }
            return targetObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Calls the class's public one-String constructor with the value's text; a class without one
     * throws NoSuchMethodException, which the caller's catch handles.
     */
    @SuppressWarnings("unchecked")
    private static <T> T newFromString(Object jsonValue, Class<?> clazz) throws Exception {

        return (T) clazz.getConstructor(String.class).newInstance(jsonValue.toString());

    }

    /**
     * Walks from clazz up the superclass chain, registering every non-static, non-final field
     * under its own name or its Property annotation value. The walk stops before Object or
     * ArrayList is scanned, so their fields are never included.
     */
    @SuppressWarnings("rawtypes")
    private static void collectFields(Class clazz, Map<String, Field> fieldMap) {
        while (true) {
            Field[] list = clazz.getDeclaredFields();

            for (Field field : list) {

                int modifier = field.getModifiers();
                if (Modifier.isStatic(modifier) || Modifier.isFinal(modifier)) {
                    continue;
                }

                String name = field.getName();
                Property property = field.getAnnotation(Property.class);
                if (property != null) {
                    name = property.value();
                }

                // fields of subclasses take precedence over inherited ones
                if (fieldMap.containsKey(name)) {
                    continue;
                }

                // Makes private fields writable for the later field.set calls.
                field.setAccessible(true);

                fieldMap.put(name, field);
            }
            clazz = clazz.getSuperclass();

            if (Object.class == clazz || ArrayList.class == clazz) {
                break;
            }

        }
    }



    /**
     * The result keeps the input's length and order: JSON objects are mapped recursively and JSON
     * null stays null. Scalars follow the single-field rules, except that an unsupported target
     * type puts null in place of the element. Conversion failures propagate as exceptions.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonArray(JSONArray jsonArray, Class<T> clazz)
            throws Exception {

        List<T> resultList = new ArrayList<T>();

        // Primitive element types are swapped for their wrappers so the class check below matches
        // boxed JSON values, e.g. int becomes Integer.
        Class<?> type = clazz.isPrimitive() ? wrapperTypes.get(clazz) : clazz;

        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            Object value = jsonArray.get(i);

            if (value instanceof JSONObject) {

                resultList.add((T) fromJsonObject(jsonArray.getJSONObject(i),
                        clazz));
            } else if (value == JSONObject.NULL) {
                resultList.add(null);
            } else {

                Object result = value;

                if (value.getClass() == type) {
                    // already of the target type
                } else if (type == String.class) {
                    // The literal text "null" becomes a real null rather than a four-letter
                    // string.
                    result = "null".equals(value) ? null : value.toString();
                } else if (type == boolean.class) {
                    // kept as is
                } else if (type.isPrimitive()) {
                    result = newFromString(value, wrapperTypes.get(type));
                } else if (Number.class.isAssignableFrom(type)) {
                    result = newFromString(value, type);
                } else if (type == Date.class) {
                    // Dates inside arrays are read only as millisecond Long values, with no
                    // seconds rule as for fields.
                    result = new Date((Long) value);
                } else {
                    result = null;
                }

                resultList.add((T) result);
            }

        }

        return resultList;

    }



    /**
     * Updates originList in place, matching elements by the identifier field. New keys are
     * inserted at the front in latest order when latestFirst is set and appended otherwise;
     * existing keys are replaced at their old position. Trace with latestFirst, origin [a1,b1] and
     * latest [c,a2]: c is new, so it goes in at 0, giving [c,a1,b1]; a matches a1 at index 1,
     * giving [c,a2,b1].
     */
    public static <T> void mergeInto(List<T> originList, List<T> latestList,
                                     String identifier, boolean latestFirst) {

        if (originList == null || latestList == null || latestList == null
                || latestList.size() <= 0) {
            return;
        }

        // An empty origin simply takes every latest element, so the identifier name is never
        // looked up in this case.
        if (originList.size() == 0) {
            originList.addAll(latestList);
        } else {

            // The field is resolved on the first origin element's own class only, and that same
            // Field is used to read keys from every item of both lists.
            Field identifierField = findDeclaredField(originList.iterator().next(), identifier);

            // The maps keep list order, and items sharing a key collapse to one entry with the
            // later item winning, so duplicate keys are merged only once.
            Map<Object, T> originIndexMap = indexByField(originList, identifierField);
            Map<Object, T> latestIndexMap = indexByField(latestList, identifierField);

            int offset = 0;
            for (Object key : latestIndexMap.keySet()) {
                T originVal = originIndexMap.get(key);
                if (originVal == null) {
                    T value = latestIndexMap.get(key);

                    if (latestFirst) {
                        originList.add(offset++, value);
                    } else {
                        originList.add(value);
                    }

                } else {
                    T newValue = latestIndexMap.get(key);
                    // indexOf relies on equals, so it finds the first origin element equal to the
                    // indexed one.
                    int index = originList.indexOf(originVal);

                    originList.remove(index);
                    originList.add(index, newValue);
                }
            }
        }


    }

    private static <T> Map<Object, T> indexByField(List<T> list, Field field) {

        Map<Object, T> map = new LinkedHashMap<Object, T>();

        // A failed read ends indexing early and returns the entries gathered so far.
        try {
            for (T item : list) {
                map.put(field.get(item), item);
            }
        } catch (Exception e) {
        }

        return map;
    }

    /**
     * Looks only at fields declared on the object's own class; a missing name is reported as
     * NullPointerException with a message naming the class.
     */
    private static Field findDeclaredField(Object object, String name) {

        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);

            return field;
        } catch (Exception e) {
            throw new NullPointerException("No prop " + name
                    + " found in class " + object.getClass().getName());
        }
    }

    /**
     * Blank input gives an empty list and unparsable text prints the error and returns null;
     * conversion exceptions from fromJsonArray reach the caller.
     */
    public static <T> List<T> listFromJson(String jsonString, Class<T> clazz)
            throws Exception {

        List<T> list = null;
        if (jsonString == null || jsonString.trim().length() == 0) {
            list = new ArrayList<T>();
        } else {

            try {
                list = fromJsonArray(new JSONArray(jsonString), clazz);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }


    /**
     * Never returns null: blank or unparsable text gives an empty HashMap. The value type M is
     * unchecked against valueClass.
     */
    @SuppressWarnings("unchecked")
    public static <K, V, M> Map<K, M> mapFromJsonString(String jsonString,
                                                     Class<K> keyClass, Class<V> valueClass) {
        Map<K, ?> map = null;
        if (jsonString == null || jsonString.trim().length() == 0) {
            map = new HashMap<K, V>();
        } else {
            try {
                map = mapFromJsonObject(new JSONObject(jsonString), keyClass,
                        valueClass);
            } catch (JSONException e) {
                e.printStackTrace();

                map = new HashMap<K, V>();
            }
        }

        return (Map<K, M>) map;
    }

    @SuppressWarnings("unchecked")
    public static <K, V, M> Map<K, M> mapFromJsonObject(JSONObject object,
                                                     Class<K> keyClass, Class<V> valueClass) {

        Map<K, M> map = new HashMap<K, M>();

        try {
            // For an empty object names() returns null, so the following length call throws; the
            // catch prints it and the empty map is returned.
            JSONArray keys = object.names();

            for (int i = 0, len = keys.length(); i < len; i++) {
                Object key = keys.get(i);
                // Names from org.json are strings, so keyClass only matters when a key is itself a
                // JSONObject; string keys stay String whatever K is.
                Object jsonKey = JSONObject.class.isInstance(key) ?

                        fromJsonObject((JSONObject) key, keyClass)
                        : key;

                Object value = object.get(key.toString());
                // Array values become Lists of valueClass, object values become valueClass
                // instances, and scalars are stored unchanged.
                Object jsonValue = JSONArray.class.isInstance(value) ? fromJsonArray(
                        (JSONArray) value, valueClass)
                        : JSONObject.class.isInstance(value) ?
                        fromJsonObject((JSONObject) value,
                                valueClass)
                        : value;

                map.put((K) jsonKey, (M) jsonValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }


    /**
     * null becomes the text null and object arrays become JSON arrays of recursive results.
     * Anything else is written as an object built from the class's own declared fields, not
     * inherited ones, skipping static and transient fields.
     */
    public static String toJson(Object object) {
        if (object == null) {
            return "null";
        }

        Class<? extends Object> clazz = object.getClass();

        if (clazz.isArray()) {

            StringBuilder array = new StringBuilder();
            array.append('[');
            for (Object item : (Object[]) object) {
                array.append(toJson(item)).append(',');
            }
            // The trailing comma is removed only when at least one item was written, so an empty
            // array gives [].
            if (((Object[]) object).length > 0) {
                array.deleteCharAt(array.length() - 1);
            }
            array.append(']');

            return array.toString();
        } else {

            StringBuilder jsonString = new StringBuilder("{");
            boolean hasProperty = false;

            for (Field field : clazz.getDeclaredFields()) {

                int modifier = field.getModifiers();

                // Final fields are written here, although the reader skips them.
                if (Modifier.isTransient(modifier)
                        || Modifier.isStatic(modifier)) {
                    continue;
                }

                try {
                    Class<?> fieldType = field.getType();
                    field.setAccessible(true);
                    boolean isArray = false;
                    // Array fields are dispatched on their component type, and the flag tells the
                    // helpers to write a bracketed list.
                    if (fieldType.isArray()) {
                        fieldType = fieldType.getComponentType();
                        isArray = true;
                    }
                    if(fieldType.isPrimitive()){

                        jsonString.append("\""
                                + field.getName()
                                + "\":"
                                + primitiveValue(object, field, isArray));

                    }else if (Number.class.isAssignableFrom(fieldType)) {

                        jsonString.append("\""
                                + field.getName()
                                + "\":"
                                + plainValue(object, field, isArray));

                    } else if (Enum.class.isAssignableFrom(fieldType)) {

                        // Enum fields are always written as JSON null, since appending a null
                        // String reference produces the text null.
                        jsonString.append("\"" + field.getName() + "\":"

                                + (String) null);
                    }else if(String.class==fieldType){

                        jsonString.append("\"" + field.getName() + "\":"

                                + (quotedValue(object, field, isArray)));
                    }
                    else {
                        // Everything else, such as Boolean, Date or collection fields, is written
                        // recursively as an object of its own declared fields.
                        jsonString.append("\"" + field.getName() + "\":"

                                + toJson(field.get(object)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Set after every visited field, whether or not its write succeeded, so the
                // trailing comma is trimmed whenever any field was visited.
                hasProperty = true;
                jsonString.append(',');
            }

            if (hasProperty) {
                jsonString.deleteCharAt(jsonString.length() - 1);
            }

            jsonString.append("}");

            return jsonString.toString();
        }
    }

    /**
     * Scalars are escaped with JSONObject.quote, while array items only have double quotes
     * escaped. A null item inside an array becomes the quoted text, so {"a", null} is written as
     * ["a","null"], whereas a null scalar is written as bare null.
     */
    private static String quotedValue(Object object, Field field, boolean isArray) throws IllegalArgumentException, IllegalAccessException {
        StringBuilder string = new StringBuilder();

        Object value = field.get(object);
        if (isArray) {
            string.append("[");

            for (Object item : (Object[]) value) {
                string.append("\"");
                string.append(item == null ? "null"
                        : item.toString().replace("\"", "\\\""));
                string.append("\",");
            }

            if (((Object[]) value).length > 0) {
                string.deleteCharAt(string.length() - 1);
            }

            string.append("]");
        } else {
            string.append(value == null ? "null" : JSONObject.quote(value.toString()));
        }

        return string.toString();
    }

    /**
     * Writes values with toString and nulls as bare null, e.g. an Integer array {1, null} becomes
     * [1,null].
     */
    private static String plainValue(Object object, Field field, boolean isArray)
            throws IllegalArgumentException, IllegalAccessException {
        StringBuilder string = new StringBuilder();

        Object value = field.get(object);
        if (isArray) {
            string.append("[");

            for (Object item : (Object[]) value) {
                string.append(item == null ? "null" : item.toString());
                string.append(",");
            }

            if (((Object[]) value).length > 0) {
                string.deleteCharAt(string.length() - 1);
            }

            string.append("]");
        } else {
            string.append(value == null ? "null" : value.toString());
        }

        return string.toString();
    }
    /**
     * Writes each boxed value's toString without quotes, e.g. a boolean true gives true and a char
     * x gives a bare x.
     */
    private static String primitiveValue(Object object, Field field, boolean isArray)
            throws IllegalArgumentException, IllegalAccessException {
        StringBuilder string = new StringBuilder();

        Object value = field.get(object);
        if (isArray) {
            string.append("[");

            for (Object item : (Object[]) value) {
                string.append(item.toString());
                string.append(",");
            }

            if (((Object[]) value).length > 0) {
                string.deleteCharAt(string.length() - 1);
            }

            string.append("]");
        } else {
            string.append(value.toString());
        }

        return string.toString();
    }
}
