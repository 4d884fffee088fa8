// Stand-in for the Firebase Realtime Database's class mapping (not served here): plain JSON
// values onto the app's model classes and back, by public fields, public getters and setters,
// honouring @PropertyName and @Exclude. Keys with no property are skipped.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ClassMapper {
    private ClassMapper() {
    }

    // ---- plain values to classes ----

    static Object deserialize(Object value, Type type) {
        if (type instanceof Class) return toClass(value, (Class<?>) type);
        if (type instanceof WildcardType) return deserialize(value, ((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] args = parameterized.getActualTypeArguments();
            if (value == null) return null;
            if (Collection.class.isAssignableFrom(raw) || raw == Iterable.class) {
                if (!(value instanceof List)) {
                    throw new DatabaseException("Expected a List while deserializing, but got a " + value.getClass());
                }
                List<Object> out = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    out.add(deserialize(item, args[0]));
                }
                return out;
            }
            if (Map.class.isAssignableFrom(raw)) {
                if (args[0] != String.class) {
                    throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type " + args[0]);
                }
                if (!(value instanceof Map)) {
                    throw new DatabaseException("Expected a Map while deserializing, but got a " + value.getClass());
                }
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    out.put((String) entry.getKey(), deserialize(entry.getValue(), args[1]));
                }
                return out;
            }
            return toClass(value, raw);
        }
        if (type instanceof GenericArrayType) {
            throw new DatabaseException("Generic Arrays are not supported, please use Lists instead");
        }
        throw new DatabaseException("Class " + type + " is not supported");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toClass(Object value, Class<?> c) {
        if (value == null) return null;
        if (c == Object.class) return value;
        if (c == int.class || c == Integer.class) return toInteger(value);
        if (c == long.class || c == Long.class) return toLong(value);
        if (c == double.class || c == Double.class) return toNumber(value, c).doubleValue();
        if (c == float.class || c == Float.class) return toNumber(value, c).floatValue();
        if (c == boolean.class || c == Boolean.class) {
            if (value instanceof Boolean) return value;
            throw cannotConvert(value, c);
        }
        if (c == String.class) {
            if (value instanceof String) return value;
            throw cannotConvert(value, c);
        }
        if (c.isEnum()) {
            if (!(value instanceof String)) throw cannotConvert(value, c);
            // An unknown name escapes as Enum.valueOf's IllegalArgumentException, while Firebase's
            // mapper throws a DatabaseException.
            return Enum.valueOf((Class<? extends Enum>) c, (String) value);
        }
        if (c.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (Map.class.isAssignableFrom(c)) {
            if (!(value instanceof Map)) throw cannotConvert(value, c);
            return new HashMap<>((Map<?, ?>) value);
        }
        if (Collection.class.isAssignableFrom(c)) {
            if (!(value instanceof List)) throw cannotConvert(value, c);
            return new ArrayList<>((List<?>) value);
        }
        if (!(value instanceof Map)) throw cannotConvert(value, c);
        return toBean((Map<?, ?>) value, c);
    }

    private static Object toBean(Map<?, ?> values, Class<?> c) {
        Object bean;
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor", e);
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method method : c.getMethods()) {
            if (isSetter(method)) setters.put(propertyName(method, 3).toLowerCase(Locale.US), method);
        }
        Map<String, Field> fields = new HashMap<>();
        for (Field field : c.getFields()) {
            if (isProperty(field)) fields.put(propertyName(field).toLowerCase(Locale.US), field);
        }
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = ((String) entry.getKey()).toLowerCase(Locale.US);
            try {
                Method setter = setters.get(key);
                Field field = fields.get(key);
                if (setter != null) {
                    Object converted = deserialize(entry.getValue(), setter.getGenericParameterTypes()[0]);
                    if (converted != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, converted);
                    }
                } else if (field != null) {
                    Object converted = deserialize(entry.getValue(), field.getGenericType());
                    if (converted != null || !field.getType().isPrimitive()) {
                        field.set(bean, converted);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Cannot set " + entry.getKey() + " on " + c.getName(), e);
            }
        }
        return bean;
    }

    private static Integer toInteger(Object value) {
        if (value instanceof Integer) return (Integer) value;
        if (value instanceof Long || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) return ((Number) value).intValue();
            throw new DatabaseException("Numeric value out of 32-bit integer range: " + value);
        }
        throw cannotConvert(value, Integer.class);
    }

    private static Long toLong(Object value) {
        if (value instanceof Integer || value instanceof Long) return ((Number) value).longValue();
        if (value instanceof Double) {
            double d = (Double) value;
            if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) return (long) d;
            throw new DatabaseException("Numeric value out of 64-bit long range: " + value);
        }
        throw cannotConvert(value, Long.class);
    }

    private static Number toNumber(Object value, Class<?> c) {
        if (value instanceof Number) return (Number) value;
        throw cannotConvert(value, c);
    }

    private static DatabaseException cannotConvert(Object value, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + c.getName());
    }

    // ---- objects to plain values ----

    static Object serialize(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        // Short and Byte widen to long here, while Firebase's mapper rejects both with a
        // DatabaseException.
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        // A Character becomes a one-letter string, while Firebase's mapper refuses Characters and
        // asks for Strings.
        if (o instanceof Character) return String.valueOf(o);
        if (o instanceof Enum) return ((Enum<?>) o).name();
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                out.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return out;
        }
        // Any Collection, a Set included, is written as a list, while Firebase's mapper takes only
        // Lists and throws for other collections.
        if (o instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object item : (Collection<?>) o) {
                out.add(serialize(item));
            }
            return out;
        }
        if (o.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Method method : o.getClass().getMethods()) {
                if (isGetter(method)) {
                    int prefix = method.getName().startsWith("is") ? 2 : 3;
                    out.put(propertyName(method, prefix), serialize(method.invoke(o)));
                }
            }
            for (Field field : o.getClass().getFields()) {
                String name = propertyName(field);
                if (isProperty(field) && !out.containsKey(name)) {
                    out.put(name, serialize(field.get(o)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot read " + o.getClass().getName(), e);
        }
        return out;
    }

    // ---- properties ----

    private static boolean isSetter(Method method) {
        return method.getName().startsWith("set") && method.getName().length() > 3
                && method.getParameterTypes().length == 1 && isMember(method);
    }

    private static boolean isGetter(Method method) {
        String name = method.getName();
        boolean named = (name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2);
        return named && method.getParameterTypes().length == 0 && method.getReturnType() != void.class
                && isMember(method);
    }

    private static boolean isMember(Method method) {
        return !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class
                && !method.isAnnotationPresent(Exclude.class);
    }

    private static boolean isProperty(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                && !field.isAnnotationPresent(Exclude.class);
    }

    private static String propertyName(Method method, int prefix) {
        PropertyName annotation = method.getAnnotation(PropertyName.class);
        if (annotation != null) return annotation.value();
        char[] chars = method.getName().substring(prefix).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static String propertyName(Field field) {
        PropertyName annotation = field.getAnnotation(PropertyName.class);
        return annotation != null ? annotation.value() : field.getName();
    }
}
