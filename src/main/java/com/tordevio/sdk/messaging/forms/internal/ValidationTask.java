/*
 * Runs each field's type validator against its paired view on an AsyncTask background thread and
 * returns a map from each (view, field) pair to the validator's message. Fields and views are
 * paired by index, and the shorter list sets how many pairs are checked.
 */
package com.tordevio.sdk.messaging.forms.internal;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.tordevio.sdk.messaging.forms.Field;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidationTask extends AsyncTask<Void, Void, Map<Pair<View, Field>, String>> {

 protected List<Field> mFields;
 protected List<View> mViews;

 /**
  * Wraps a single pair in new lists, so the task always checks exactly one field.
  */
 public ValidationTask(View v, Field f){
  mFields = new ArrayList<Field>();
  mViews = new ArrayList<View>();

  mFields.add(f);
  mViews.add(v);
 }

 public ValidationTask(List<View> views, List<Field> fields){
  mFields = fields;
  mViews = views;
 }

 @Override
 protected Map<Pair<View, Field>, String> doInBackground(Void... params) {
  Map<Pair<View, Field>, String> msgs = new HashMap<Pair<View, Field>, String>();
  // Lists of 3 fields and 2 views check only the first 2 pairs.
  for (int i = 0; i < mFields.size() && i < mViews.size(); i++){
   Field f = mFields.get(i);
   View v = mViews.get(i);

   String validationMsg;
   try {
    validationMsg = f.getFieldType().validate(v, f);
   } catch ( Exception e ) {
    Log.e("eleos-mobile-sdk.util", "Error executing javascript", e);
    validationMsg = "Fatal Error";
   }

   msgs.put(new Pair<View, Field>(v, f), validationMsg);
  }
  return msgs;
 }
}
