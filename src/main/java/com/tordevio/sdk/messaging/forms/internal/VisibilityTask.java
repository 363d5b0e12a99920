/*
 * Works out which form fields are visible by running the form version's visibility script off the
 * main thread. doInBackground reads each field's current value from its paired view into a script
 * object keyed by field code. It passes that object to the script and turns the returned object
 * into a map from field code to visibility, which becomes the task's result. A null result means
 * there is no script or the script did not return an object.
 */
package com.tordevio.sdk.messaging.forms.internal;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.type.InvalidFieldTypeCodeException;
import com.tordevio.sdk.util.JsRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeObject;

public class VisibilityTask extends AsyncTask<Void, Void, Map<String, Boolean>> {
    protected List<Pair<Field, View>> mFields;
    protected FormVersion mFormVersion;

    public VisibilityTask(FormVersion formVersion, List<Pair<Field, View>> fields) {
        mFormVersion = formVersion;
        mFields = fields;
    }

    @Override
    protected Map<String, Boolean> doInBackground(Void... params) {
        Map<String, Boolean> ret = null;
        NativeObject serialized = new NativeObject();

        for (Pair<Field, View> p : mFields) {
            try {
                // A field whose type cannot read its value is left out of the object passed to the
                // script, so the script sees no key for that field.
                serialized.put(p.first.getCode(), serialized, p.first.getFieldType().getValue(p.second, p.first));
            } catch (InvalidFieldTypeCodeException e) {
                e.printStackTrace();
            }
        }

        if (mFormVersion.getVisibilityJavascript() != null) {
            // The script text is assigned to wrapper, and wrapper is the name JsRunner.call is
            // asked to call, so the script must evaluate to something callable.
            Object obj = JsRunner.call("var wrapper = " + mFormVersion.getVisibilityJavascript(), "wrapper", serialized);

            if (obj instanceof NativeObject) {
                NativeObject nativeObject = (NativeObject) obj;
                ret = new HashMap<String, Boolean>();
                for (Pair<Field, View> p : mFields) {
                    // Example: for fields a, b and c, a return of {a: true, b: 'x'} gives
                    // {a=true}; b is logged and skipped, and c is simply absent from the map.
                    if (nativeObject.containsKey(p.first.getCode())) {
                        Object visibility = nativeObject.get(p.first.getCode());
                        if (visibility instanceof Boolean) {
                            ret.put(p.first.getCode(), (Boolean) visibility);
                        } else {
                            Log.e("eleos-mob-sdk.messaging", "ERROR: Invalid return value from visibility function for field "
                                    + p.first.getCode() + " on form " + mFormVersion.getName());
                        }
                    }
                }
            }
        }


        return ret;
    }
}
