/*
 * Static helpers that pack scan-flow arguments into Intent extras and move field values between
 * JSON and a Document. Every page-list overload forwards to the six-argument fillPageListIntent,
 * passing null for what it leaves out, while fillDocPropsIntent folds the load number and scan
 * mode into the field JSON instead. Custom metadata travels as a Bundle of strings, and
 * saveToCustom reads such a Bundle back into a Document. setMetadata maps the reserved field codes
 * to Document setters and every other key into custom metadata. transferForBatch trims a previous
 * document's field values down to the keys that a batch copies forward.
 */
package com.tordevio.app.scanning;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.scanning.BatchScanControl;
import com.tordevio.sdk.scanning.Document;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ScanFlowHelper {
  protected static final String CODE_LOAD_NUMBER = "LOAD-NUMBER";
  protected static final String CODE_BOL_NUMBER = "BOL-NUMBER";
  protected static final String CODE_DOC_TYPE = "DOC-TYPE";
  protected static final String CODE_SCAN_MODE = "SCAN-MODE";
  
  private static final String LOG_TAG = ScanFlowHelper.class.getCanonicalName();

  /**
   * Shared Gson instance that serialises field JSON for both intent builders and setMetadata.
   */
  public static Gson sGson = new Gson();
  
  
  public static void fillPageListIntent(Intent intent, Load load,  
                                        Map<String, String> custom, 
                                        JsonObject fieldValues, 
                                        String scanType, 
                                        BatchScanControl batchInfo) {
    // Only "photograph" sets the flag; any other scan type, including null, leaves the extra
    // absent.
    if (isPhotoScanType(scanType)) {
      intent.putExtra("ARG_PHOTOGRAPH_MODE", true);
    }
    
    // Field values travel as a JSON string under ARG_FIELD_VALUE_JSON, not under the
    // ARG_FIELD_JSON key that fillDocPropsIntent uses.
    if (fieldValues != null) {
      intent.putExtra("ARG_FIELD_VALUE_JSON", sGson.toJson(fieldValues));
    }
   
    if (load != null) {
      intent.putExtra("ARG_LOAD_NUMBER", load.getOrderNumber());
      intent.putExtra("ARG_LOAD_ID", load.getId());
    }
       
    // A Bundle is created even for a null map, so ARG_CUSTOM is always present, possibly empty.
    Bundle customBundle = asBundle(custom);    

    if (batchInfo != null) {
     intent.putExtra("ARG_BATCH", batchInfo);
    }
    intent.putExtra("ARG_CUSTOM", customBundle);
  }
  
  public static void fillPageListIntent(Intent intent, Map<String, String> custom) {    
    // The untyped null matches only the String scanType overload, so this behaves as a call with
    // no scan type.
    fillPageListIntent(intent, custom, null);
  }

  public static void fillPageListIntent(Intent intent, Load load,  Map<String, String> custom) {
    fillPageListIntent(intent, load, custom, null, null, null);
  }
  
  
  public static void fillPageListIntent(Intent intent, Map<String, String> custom, 
                                        String scanType) {   
    fillPageListIntent(intent, null, custom, null, scanType, null);
  }
  
  public static void fillPageListIntent(Intent intent, Map<String, String> custom,
                                        JsonObject fieldValues, String scanType) {    
    fillPageListIntent(intent, null, custom, fieldValues, scanType, null);       
  }
  
  public static void fillPageListIntent(Intent intent, Map<String, String> custom,
                                        JsonObject fieldValues, String scanType, 
                                        BatchScanControl batchInfo) {
    fillPageListIntent(intent, null, custom, fieldValues, scanType, batchInfo);    
  }


  public static void fillDocPropsIntent(Intent intent, Load load, Map<String, String> custom, 
                                        JsonObject fieldValues, String scanType, 
                                        String formCode, BatchScanControl batchInfo) {  
   
    // A fresh object is needed because scan mode is added below; a non-null caller object is
    // modified in place.
    if (fieldValues == null) {
      fieldValues = new JsonObject();      
    }
    
    if (load != null) {
      fieldValues.addProperty(CODE_LOAD_NUMBER, load.getOrderNumber());
      intent.putExtra("ARG_LOAD_ID", load.getId());
    }
    intent.putExtra("ARG_FORM_CODE", formCode);
    
    // Example: "form-specified" sets ARG_USE_FORM_SCAN_TYPE and SCAN-MODE "DOCUMENT" without any
    // photograph extra; null or any other string sets ARG_PHOTOGRAPH_MODE false and SCAN-MODE
    // "DOCUMENT".
    if (isPhotoScanType(scanType)) {
      intent.putExtra("ARG_PHOTOGRAPH_MODE", true);
      fieldValues.addProperty(CODE_SCAN_MODE, "PHOTOGRAPH");
    } else if (isFormSpecifiedScanType(scanType)) {
      intent.putExtra("ARG_USE_FORM_SCAN_TYPE", true);
      fieldValues.addProperty(CODE_SCAN_MODE, "DOCUMENT");      
    } else {
      intent.putExtra("ARG_PHOTOGRAPH_MODE", false);
      fieldValues.addProperty(CODE_SCAN_MODE, "DOCUMENT");
    }
    intent.putExtra("ARG_FIELD_JSON", sGson.toJson(fieldValues));
    
    if (batchInfo != null) {
      Log.d("scanflow","before putExtra");
      intent.putExtra("ARG_BATCH", batchInfo);
      Log.d("scanflow","after putExtra");
    }
    
    Bundle customBundle = asBundle(custom);    
    intent.putExtra("ARG_CUSTOM", customBundle);    
  }
  
  
  /**
   * Replaces the document's whole custom map; each value is stored via toString, and null values
   * stay null.
   */
  public static void saveToCustom(Document document, Bundle customBundle) {
    Map<String, String> customMetadata = new HashMap<String, String>();
    for (String key : customBundle.keySet()) {
      Object val = customBundle.get(key);
      customMetadata.put(key, val != null ? val.toString() : null);
    }
    document.setCustom(customMetadata);      
  }
  
  
  /**
   * Copies entries as they are, null values included; a null map yields an empty Bundle.
   */
  protected static Bundle asBundle(Map<String, String> custom) {
    Bundle ret = new Bundle();
    
    if (custom != null) {
      for (Map.Entry<String,String> entry : custom.entrySet()) {
        ret.putString(entry.getKey(), entry.getValue());
      }
    }
    
    return ret;
  }
  
  
  /**
   * Matching is exact and case-sensitive, and a null scan type matches none of these checks.
   */
  protected static boolean isPhotoScanType(String scanType) {
    return "photograph".equals(scanType);
  }
  
  protected static boolean isDocScanType(String scanType) {
    return "document".equals(scanType);
  }
  
  protected static boolean isFormSpecifiedScanType(String scanType) {
    return "form-specified".equals(scanType);
  }
  
  // Utility to set the values of a Document from a JSON object containing
  // field values.  Fields will be mapped to the document field or custom
  // metadata based on the field names.
  public static void setMetadata(Document document, JsonObject values) {
    // A JSON null under any key, reserved or not, removes that key from custom metadata if it is
    // present.
    for( Map.Entry<String, JsonElement> entry : values.entrySet() ) {
      String key = entry.getKey();
      boolean isNull =  entry.getValue().isJsonNull();
      if( !isNull ) { 
        if ( key.equals(CODE_LOAD_NUMBER) ) {
          document.setLoadNumber(entry.getValue().getAsString());
        } else if ( key.equals(CODE_BOL_NUMBER) ){ 
          document.setBillOfLadingNumber(entry.getValue().getAsString());
        } else if ( key.equals(CODE_DOC_TYPE) ) {
          // Example: ["a","b"] becomes a two-element array and "a" becomes a one-element array;
          // any other shape is logged and the doc types are set to null.
          String[] typeStrings = null;
          JsonElement docTypes = values.get(CODE_DOC_TYPE);
          if(docTypes instanceof JsonArray) {
            JsonArray types = values.get(CODE_DOC_TYPE).getAsJsonArray();
            typeStrings = new String[types.size()];
            for(int i=0; i<types.size(); i++) {
              typeStrings[i] = (types.get(i).getAsString());
            }
          } else if(docTypes instanceof JsonPrimitive ) {
            typeStrings = new String[]{docTypes.getAsString()};
          } else {
            Log.e(LOG_TAG, "ERROR: Unknown document type type: " + docTypes.toString());
          }
          document.setDocTypes(typeStrings);
        } else {
          if(document.getCustom() == null) {
            document.setCustom(new HashMap<String, String>());
          }
          
          // Primitives are stored as strings and objects as JSON text; arrays under custom keys
          // are not stored.
          if( entry.getValue().isJsonPrimitive()) {
            document.getCustom().put(key, entry.getValue().getAsString());
          } else if( entry.getValue().isJsonObject() ) {
            document.getCustom().put(key, sGson.toJson(entry.getValue()));
          }
        }
      } else {
        if(document.getCustom() != null && document.getCustom().containsKey(key)) {
          document.getCustom().remove(key);
        }
      }
    }
  }
  
  /**
   * Copy batch document field values for a new document in a batch
   * @param batchInfo BatchScanControl object
   * @param fieldValuesJson Json string with previous document field values
   * @return JsonObject of the fields that should be copied forward in a batch of documents
   */  
  public static JsonObject transferForBatch(BatchScanControl batchInfo, String fieldValuesJson) {
    Gson gson = new Gson();
    JsonObject resultValues = gson.fromJson(fieldValuesJson, JsonObject.class);
    // With no copy list nothing carries forward and null is returned; otherwise, for example,
    // {"LOAD-NUMBER":"1","X":"2"} with copy list [X] becomes {"X":"2"}.
    if ( batchInfo.getBatchCopyProperties() != null ) {
      // Iterate over a copy of the entries so they can be removed from resultValues
      LinkedHashSet<Map.Entry<String, JsonElement>> entries = new LinkedHashSet<Map.Entry<String, JsonElement>>(resultValues.entrySet());
      for ( Map.Entry<String, JsonElement> e: entries ) {
        if ( !batchInfo.getBatchCopyProperties().contains(e.getKey()) ) {
          resultValues.remove(e.getKey());
        }
      }
    } else {
      resultValues = null;
    }
    return resultValues;
  }

}
