/*
 * Read-only view of a JSONObject that holds a new empty object when given null, so child lookups
 * and getString work on any wrapper. Children go through the same factory.
 */
package com.media.core.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonObjectWrapper {

    private JSONObject object;
    private JsonWrapperFactory factory;
    private boolean empty;

    @SuppressWarnings("unused")
    private JsonObjectWrapper()
    {
    }

    public JsonObjectWrapper(JSONObject obj, JsonWrapperFactory factory)
    {
        if( obj == null )
        {
            empty = true;
            obj = new JSONObject();
        }
        this.object = obj;
        this.factory = factory;
    }


    public boolean isEmpty()
    {
        return empty;
    }
    public JSONObject getObject() {
        // An empty wrapper returns null rather than its own JSONObject, so callers can tell it
        // from a real empty object.
        return isEmpty() ? null : object;
    }

    public JsonWrapperFactory getFactory()
    {
        return factory;
    }

    public JsonObjectWrapper getChildObject(String key)
    {
        JSONObject obj = object.optJSONObject(key);
        return getFactory().wrapObject(obj);
    }
    public JsonArrayWrapper getChildArray(String key)
    {
        JSONArray obj = object.optJSONArray(key);
        return getFactory().wrapArray(obj);
    }
    public String getString(String key)
    {
        // optString gives an empty string for a missing key and the text form of other values; for
        // example, 5 becomes "5".
        return object.optString(key);
    }



}
