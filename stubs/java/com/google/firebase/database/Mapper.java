// Part of the Firebase Realtime Database stand-in: maps Java values to the tree's plain values
// (String, Long, Double, Boolean, sorted maps) and back. Objects go by their public fields, enums by
// name; null fields are left out and an empty map is no value at all.
package com.google.firebase.database;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

final class Mapper {
    private Mapper() {}

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Double) return value;
        if (value instanceof Integer) return ((Integer) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) put(map, String.valueOf(e.getKey()), toTree(e.getValue()));
        } else {
            // Only public fields are read here, where Firebase also uses public getters, so a
            // List, a Float or any other value with no public instance field comes out as an empty
            // map and so as null, where Firebase would store it.
            for (Field f : value.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                try {
                    put(map, f.getName(), toTree(f.get(value)));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Can't read " + f, e);
                }
            }
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) map.put(key, value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T fromTree(Object value, Class<T> valueType) {
        if (value == null) return null;
        Class<?> type = MethodType.methodType(valueType).wrap().returnType();
        if (value instanceof Number && Number.class.isAssignableFrom(type)) {
            Number n = (Number) value;
            if (type == Integer.class) return (T) Integer.valueOf(n.intValue());
            if (type == Long.class) return (T) Long.valueOf(n.longValue());
            if (type == Double.class) return (T) Double.valueOf(n.doubleValue());
        }
        if (type.isEnum() && value instanceof String) {
            try {
                return (T) Enum.valueOf((Class) type, (String) value);
            } catch (IllegalArgumentException e) {
                throw new DatabaseException("No enum constant " + type.getName() + "." + value, e);
            }
        }
        if (type.isInstance(value)) return (T) value;
        if (!(value instanceof Map)) throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + type.getName());
        try {
            Object object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Field f;
                try {
                    // Keys are matched only to public fields, where Firebase also uses setters.
                    f = type.getField(e.getKey());
                } catch (NoSuchFieldException ignored) {
                    continue;
                }
                f.set(object, fromTree(e.getValue(), f.getType()));
            }
            return (T) object;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't map to " + type.getName(), e);
        }
    }
}
