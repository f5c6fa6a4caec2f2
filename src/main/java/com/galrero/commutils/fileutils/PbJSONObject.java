package com.galrero.commutils.fileutils;

import net.minidev.json.JSONValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the JSON text of an object key by key, in the order the keys were first put. A value is
 * either a string (escaped and quoted here) or JSON text that is written as it is, such as the
 * getString() of a nested PbJSONObject or PbJSONArray.
 */
public class PbJSONObject {
    /**
     * Putting a key again replaces its value but keeps the key's first position.
     */
    private final LinkedHashMap<String, String> mValues = new LinkedHashMap<>();

    /**
     * @param key   the key
     * @param value the value
     * @param isRaw true when value is already JSON text (an object, array or number) to write
     *              unquoted; false to write it as a JSON string
     */
    public void put(String key, String value, boolean isRaw) {
        // A null value always goes through JSONValue, whatever isRaw says. Raw text is not
        // checked, so it must already be valid JSON.
        mValues.put(key, isRaw && value != null ? value : JSONValue.toJSONString(value));
    }

    /**
     * The JSON text of the object, e.g. {"2":"1000","3":"600000"}.
     */
    public String getString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, String> entry : mValues.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            // Keys are escaped and quoted here; put has already turned the values into JSON text.
            sb.append(JSONValue.toJSONString(entry.getKey())).append(':').append(entry.getValue());
        }
        return sb.append('}').toString();
    }

    public String toJSONString() {
        return getString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
