/*
 * Looks up a key and returns the given default when the map holds no value, or a null value, for
 * it.
 */
package com.gallarix.core.collections;

import java.util.Map;

public final class MapCompat
{
	public static final Object getOrDefaultCompat(Map<String, ? extends Object> map, String key, Object defaultValue)
	{
        Object value = map.get(key);
        Object result;
        if(value == null)
            result = defaultValue;
        else
            result = value;

        return result;
    }
}
