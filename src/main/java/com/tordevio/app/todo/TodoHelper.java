package com.tordevio.app.todo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tordevio.app.VideoActivity;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.ScanFlowHelper;
import com.tordevio.sdk.loads.dao.Todo;
import com.tordevio.sdk.scanning.BatchScanControl;
import com.google.gson.Gson;

import java.util.HashMap;

public class TodoHelper {

  private static final String LOG_TAG = TodoHelper.class.getCanonicalName();

  public static Intent buildIntentForTodo(Activity activity, Todo todo) {
    Intent intent = null;

    Todo.Type type = todo.getTodoType();
    switch (type) {
      case TRANSACTION_EDITOR:
        if (todo.getFormCode() != null) {
          intent = new Intent(activity, NewConversationFormActivity.class);
          intent.putExtra("ARG_FORM_CODE", todo.getFormCode());
          if (todo.getData() != null) {
            intent.putExtra("ARG_FIELD_JSON", new Gson().toJson(todo.getData()));
          }
        } else {
          intent = new Intent(activity, NewConversationActivity.class);
        }
        break;
      case SCAN_FLOW:
        // With a metadata form code the flow opens document properties first; otherwise it goes
        // straight to the page list.
        if (todo.getMetadataFormCode() != null) {
          intent = new Intent(activity, DocumentPropertiesActivity.class);
          ScanFlowHelper.fillDocPropsIntent(intent, null, new HashMap<>(), todo.getData(),
              todo.getScanType(), todo.getMetadataFormCode(),
              BatchScanControl.fromActionProperties(todo.getProperties()));
        } else {
          intent = new Intent(activity, PageListActivity.class);
          ScanFlowHelper.fillPageListIntent(intent, new HashMap(), todo.getData(),
              todo.getScanType(), BatchScanControl.fromActionProperties(todo.getProperties()));
          intent.putExtra("ARG_LIBRARY", true);
          intent.putExtra("ARG_PASSTHRU", true);
        }
        break;
      case WATCH_VIDEO:
        intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("VIDEO_HANDLE", todo.getVideoHandle());
        Log.d(LOG_TAG, "Video Handle: " + todo.getVideoHandle());
        break;
      default:
        // Unsupported todo types get no intent.
        break;

    }

    // Callers must check for null before starting an activity with this Intent.
    return intent;
  }
}
