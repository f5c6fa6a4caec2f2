package com.galrero.commutils.fileutils;

import java.util.ArrayList;

/**
 * Builds the JSON text of an array from items that are already JSON text, such as the getString()
 * of a PbJSONObject, or a string item written with its quotes ("\"1000\"").
 */
public class PbJSONArray {
    private final ArrayList<String> mItems = new ArrayList<>();

    /**
     * The item is appended as it is, unescaped, so a string item must carry its own quotes and
     * escapes. With no items the text is "[]".
     */
    public void add(String jsonItem) {
        mItems.add(jsonItem);
    }

    /**
     * The JSON text of the array, e.g. [{"2":"1000","3":"600000"}].
     */
    public String getString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < mItems.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(mItems.get(i));
        }
        return sb.append(']').toString();
    }

    public String toJSONString() {
        return getString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
