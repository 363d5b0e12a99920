/*
 * Converts Gson trees into Rhino objects for scripts and converts script values back into Gson
 * trees. Every JSON primitive, including numbers and booleans, becomes a Java string on the way
 * in. Every value that is neither an object nor an array becomes a string primitive on the way
 * out.
 */
package com.tordevio.sdk.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

public class NativeJSONObject extends NativeObject {
  public NativeJSONObject(JsonObject root) {
    for (Map.Entry<String, JsonElement> e : root.entrySet()) {
      if (e.getValue() instanceof JsonObject) {
        put(e.getKey(), this, new NativeJSONObject(e.getValue().getAsJsonObject()));
      } else {
        put(e.getKey(), this, handleElement(e.getValue()));
      }
    }
  }

  public static Object handleArray(JsonArray arr) {
    Object[] objs = new Object[arr.size()];
    for (int i = 0; i < arr.size(); i++) {
      objs[i] = handleElement(arr.get(i));
    }
    return new NativeArray(objs);
  }

  /**
   * JSON null maps to Java null; nested objects and arrays recurse.
   */
  public static Object handleElement(JsonElement el) {
    return el.isJsonObject() ? new NativeJSONObject(el.getAsJsonObject())
        : el.isJsonArray() ? handleArray(el.getAsJsonArray()) : el.isJsonNull() ? null : el.getAsString();
  }

  /**
   * The top-level argument must not be null, since it reaches toString. Nested null values are
   * checked by the callers and stored by Gson as JsonNull.
   */
  public static JsonElement toJsonElement(Object o) {
    JsonElement element;
    if (o instanceof NativeArray) {
      element = handleNativeArray((NativeArray) o);
    } else if (o instanceof NativeObject) {
      element = new JsonObject();
      for (Map.Entry<Object, Object> e : ((NativeObject) o).entrySet()) {
        ((JsonObject) element).add(e.getKey().toString(),
                                   e.getValue() != null ? toJsonElement(e.getValue()) : null);
      }
    } else {
      element = new JsonPrimitive(o.toString());
    }
    return element;
  }

  public static JsonArray handleNativeArray(NativeArray arr) {
    JsonArray jsonArr = new JsonArray();
    for (int i = 0; i < arr.size(); i++) {
      jsonArr.add(arr.get(i) != null ? toJsonElement(arr.get(i)) : null);
    }
    return jsonArr;
  }
}
