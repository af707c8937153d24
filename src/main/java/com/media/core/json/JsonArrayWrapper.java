/*
 * Read-only view of a JSONArray in which a null input is replaced by a new empty array, so length
 * returns 0 and lookups do not fail.
 */
package com.media.core.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayWrapper {

    private JSONArray array;
    private JsonWrapperFactory factory;
    private boolean empty;

    @SuppressWarnings("unused")
    private JsonArrayWrapper()
    {
    }

    public JsonArrayWrapper(JSONArray array, JsonWrapperFactory factory)
    {
        if( array == null )
        {
            empty = true;
            array = new JSONArray();
        }
        this.array = array;
        this.factory = factory;
    }

    public JsonWrapperFactory getFactory()
    {
        return factory;
    }

    public JsonObjectWrapper getObjectAt(int i)
    {
        // optJSONObject gives null for an index out of range or an element that is not an object,
        // and the factory turns that into its empty wrapper. For [1, {"a":2}], indexes 0 and 5
        // give empty wrappers and index 1 wraps the object.
        JSONObject obj = array.optJSONObject(i);
        return getFactory().wrapObject(obj);
    }

    public int length()
    {
        return array.length();
    }


}
