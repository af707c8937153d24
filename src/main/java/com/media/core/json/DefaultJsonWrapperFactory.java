/*
 * Wraps org.json values so that a null object or array becomes one shared empty wrapper per
 * factory. Callers can then chain lookups such as getChildObject("a").getChildArray("b").length()
 * without null checks; a missing path ends in 0 or an empty string.
 */
package com.media.core.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultJsonWrapperFactory implements JsonWrapperFactory {

    private JsonObjectWrapper emptyObject;
    private JsonArrayWrapper emptyArray;

    public DefaultJsonWrapperFactory()
    {
        emptyObject = new JsonObjectWrapper(null, this);
        emptyArray = new JsonArrayWrapper(null, this);
    }

    @Override
    public JsonObjectWrapper wrapObject(JSONObject obj) {
        return obj == null ? emptyObject : new JsonObjectWrapper(obj, this);
    }

    @Override
    public JsonArrayWrapper wrapArray(JSONArray obj) {
        return obj == null ? emptyArray : new JsonArrayWrapper(obj, this);
    }
}
