/*
 * Runs one named function from a script string in Mozilla Rhino and returns its raw result, or
 * null if anything fails. Each call enters a context from the global factory and builds fresh
 * standard objects, so no state carries over between calls.
 */
package com.tordevio.sdk.util;

import android.util.Log;

import com.google.gson.JsonArray;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JsRunner {

  private static final String LOG_TAG = JsRunner.class.getCanonicalName();

  public static Object call(final String script, final String fnName, final Object... params) {

    return ContextFactory.getGlobal().call(new ContextAction() {

      public Object run(Context rhino) {
        Object result = null;

        // Interpreted mode, so Rhino runs the script without generating Java bytecode.
        rhino.setOptimizationLevel(-1);
        try {
          Scriptable scope = rhino.initStandardObjects();

          rhino.evaluateString(scope, script, "<cmd>", 1, null);

          // Convert any JsonArray params into Rhino arrays before the call.
          for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof JsonArray) {
              // Expect JsonArrays to contain only string objects
              // TODO: Handle multiple data types
              JsonArray jsonArr = (JsonArray) params[i];
              Scriptable arr = rhino.newArray(scope, jsonArr.size());
              for (int j = 0; j < jsonArr.size(); j++)
                arr.put(j, arr, jsonArr.get(j).getAsJsonPrimitive().getAsString());
              // Overwrites the caller's params array in place, so an Object[] passed directly
              // comes back holding the Rhino array.
              params[i] = arr;
            }
          }

          // If fnName is not defined the cast fails; that exception, like any script error, is
          // logged below and null is returned.
          Function function = (Function) scope.get(fnName, scope);
          result = function.call(rhino, scope, scope, params);
        } catch (Exception ex) {
          Log.w(LOG_TAG, "Error running javascript: " + ex.getMessage(), ex);
        }

        return result;
      }
    });

  }
}
