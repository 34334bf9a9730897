/*
 * Turns beans into a compact JSON-like text and parses such text back into flat string maps.
 * toJson walks the readable properties and hands each value to toValue, which recurses into
 * arrays, collections and nested beans, so a bean tree becomes "name:value" pairs with
 * single-quoted strings. quote and escapeString do the string escaping. jsonToPropertyMap reads
 * the same lenient form with Jackson, and Binder.getBeanProperties uses toValue in its unquoted
 * form.
 */
package cz.drabevex.mvc.bean;

import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ObjectUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

public final class JSONUtil {
    /**
     * Accepts unquoted field names and single-quoted strings, the form that toJson writes.
     */
    private static final ObjectMapper LENIENT = JsonMapper.builder()
            .enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES, JsonReadFeature.ALLOW_SINGLE_QUOTES).build();

    /** Readable non-null properties as "name:value" pairs without the outer braces, strings single-quoted. */
    public static String toJson(Object bean) {
        StringBuilder json = new StringBuilder();
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(bean)) {
            String name = pd.getName();
            // Every object has a readable class property through getClass, so it is skipped by
            // name.
            if (!"class".equals(name) && PropertyUtils.isReadable(bean, name)) {
                Object value = Binder.get(bean, name);
                if (value != null) {
                    // Names are written bare and pairs are comma-separated, for example
                    // id:5,name:'Ann' for id 5 and name Ann.
                    json.append(json.length() > 0 ? "," : "").append(name).append(':').append(toValue(value, true));
                }
            }
        }
        return json.toString();
    }

    /** JSON string escaping of quote, backslash and control characters. */
    public static String escapeString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length() + 16);
        for (char c : value.toCharArray()) {
            switch (c) {
            case '"': escaped.append("\\\""); break;
            case '\\': escaped.append("\\\\"); break;
            case '\n': escaped.append("\\n"); break;
            case '\r': escaped.append("\\r"); break;
            case '\t': escaped.append("\\t"); break;
            case '\b': escaped.append("\\b"); break;
            case '\f': escaped.append("\\f"); break;
            default:
                if (c < 0x20) {
                    escaped.append(String.format("\\u%04x", (int)c));
                } else {
                    escaped.append(c);
                }
            }
        }
        return escaped.toString();
    }

    /** Lenient JSON object (unquoted names, single quotes) to its members as strings; nested values as JSON text. */
    public static Map<String, String> jsonToPropertyMap(String json) {
        try {
            Map<String, String> properties = new LinkedHashMap<String, String>();
            Iterator<Map.Entry<String, JsonNode>> fields = LENIENT.readTree(json).fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                JsonNode node = field.getValue();
                // Scalars become their text ("5", "true"), JSON null becomes a Java null, and
                // arrays and objects stay JSON text for the caller to parse again.
                properties.put(field.getKey(), node.isNull() ? null : node.isValueNode() ? node.asText() : node.toString());
            }
            return properties;
        } catch (JsonProcessingException e) {
            // Malformed input is reported as IllegalArgumentException carrying the input text.
            throw new IllegalArgumentException("Invalid JSON: " + json, e);
        }
    }

    /** Items comma-joined, enums by name, simple values as text, beans as "{json}"; json: items in brackets, texts quoted. */
    static String toValue(Object value, boolean json) {
        Stream<?> items = null;
        if (value.getClass().isArray()) {
            // ObjectUtils.toObjectArray boxes primitive arrays, so an int[] streams like an
            // Integer[].
            items = Arrays.stream(ObjectUtils.toObjectArray(value));
        } else if (value instanceof Collection) {
            items = ((Collection<?>)value).stream();
        }
        if (items != null) {
            // Null items are dropped: the items 1, null, "a" give [1,'a'] in json mode and 1,a
            // otherwise.
            return items.filter(Objects::nonNull).map(v -> toValue(v, json)).collect(Collectors.joining(",", json ? "[" : "", json ? "]" : ""));
        }
        // Anything Spring does not count as a simple value type is written as a bean, braces
        // around its own pairs.
        if (!BeanUtils.isSimpleValueType(value.getClass())) {
            return "{" + toJson(value) + "}";
        }
        String text = value instanceof Enum ? ((Enum<?>)value).name() : value.toString();
        // In json mode only numbers and booleans stay bare; enums are quoted by name, for example
        // 'ACTIVE'.
        return json && !(value instanceof Number || value instanceof Boolean) ? quote(text) : text;
    }

    public static String quote(String value) {
        // escapeString handles backslashes and control characters; the added replace escapes the
        // single quote that delimits the result, so it's becomes 'it\'s'.
        return "'" + escapeString(value).replace("'", "\\'") + "'";
    }

    private JSONUtil() {
    }
}
