/*
 * Creates the wrappers that JsonObjectWrapper and JsonArrayWrapper return for their children.
 */
package com.media.core.json;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JsonWrapperFactory {

    JsonObjectWrapper wrapObject(JSONObject obj);
    JsonArrayWrapper wrapArray(JSONArray obj);

}
