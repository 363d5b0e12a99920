/*
 * Loads a form definition and a list of loads through two loaders, then builds a label row and an
 * input row for each field and reports load and validation results to the hosting activity. Field
 * views are found again by their field code, stored as the view's plain tag. Each field's value
 * and its skip-serialization flag sit in keyed tags on that view, which getValues, validate and
 * the visibility task all read. A value change first recomputes visibility in a background task
 * and then validates the changed field. When a location field is present, GPS updates are
 * requested and are stopped and restarted with pause and resume.
 */
package com.tordevio.sdk.messaging.forms;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.LoadManager.LoaderResult;
import com.tordevio.sdk.loads.event.LoadListChangedEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.R;
import com.tordevio.sdk.messaging.event.FormVisibilityComputedEvent;
import com.tordevio.sdk.messaging.forms.internal.ValidationTask;
import com.tordevio.sdk.messaging.forms.internal.VisibilityTask;
import com.tordevio.sdk.messaging.forms.serialize.NumberSerializer;
import com.tordevio.sdk.messaging.forms.type.AutomaticCurrentLocationType;
import com.tordevio.sdk.messaging.forms.type.CurrentLocationType;
import com.tordevio.sdk.messaging.forms.type.FieldType;
import com.tordevio.sdk.messaging.forms.type.FieldType.IFieldTypeCallbacks;
import com.tordevio.sdk.messaging.forms.type.InvalidFieldTypeCodeException;
import com.tordevio.sdk.messaging.forms.type.LoadListType;
import com.tordevio.sdk.messaging.forms.type.MultiPickListType;
import com.tordevio.sdk.messaging.forms.type.PickListType;
import com.tordevio.sdk.messaging.forms.type.ScanModeType;
import com.tordevio.sdk.util.ComposableLoaderCallbacks;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.JsRunner;
import com.tordevio.sdk.util.LoaderCallbackComposer;
import com.tordevio.sdk.util.NativeJSONObject;
import com.tordevio.sdk.util.UIHelpers;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.inject.Inject;

import org.mozilla.javascript.NativeObject;

/**
 * The attached activity must implement Callbacks. The fragment itself is handed to field types as
 * the load picker and location source.
 */
public class FormFragment extends InjectingFragment implements LoadPickerCallbacks, LocationCallback {
  /**
   * Bundle keys read in onCreate. When both ARG_FORM_VERSION_ID and ARG_FORM_CODE are present, the
   * version ID wins.
   */
  protected final static String ARG_FORM_VERSION_ID = "ARG_FORM_VERSION_ID";
  protected final static String ARG_FORM_CODE = "ARG_FORM_CODE";
  /**
   * Holds prefilled field values as JSON text keyed by field code, because a Bundle cannot carry a
   * JsonObject.
   */
  protected final static String ARG_FIELD_CODES = "ARG_FIELD_CODES";
  /**
   * Padding in raw pixels, applied to the root view on top and bottom (vertical) and on left and
   * right (horizontal).
   */
  protected final static String ARG_VERTICAL_PADDING = "ARG_VERTICAL_PADDING";
  protected final static String ARG_HORIZONTAL_PADDING = "ARG_HORIZONTAL_PADDING";

  /**
   * Minimum interval in milliseconds between GPS updates; the minimum distance passed with it is
   * zero.
   */
  private final static int GPS_UPDATE_INTERVAL = 5000;

  @Inject protected ConversationManager mConversationManager;
  @Inject protected LoadManager mLoadManager;
  @Inject protected IUIFactory mUIFactory;
  @Inject protected Application mApplication;
  @Inject protected EventBus mEventBus;
  @Inject protected IConfig mConfig;

  protected Callbacks mListener;

  protected String mFormCode = null;
  protected Long mFormVersionId = null;

  /**
   * Set by FormLoaderHandler. If it is still null after delivery, the listener is told there is no
   * such form version.
   */
  protected FormVersion mFormVersion;
  /**
   * Stays null until the load loader delivers a non-null list. After that, requestLoads answers
   * from it without reloading.
   */
  protected List<Load> mLoads;
  /**
   * Initial values keyed by field code. May be null, in which case every field starts empty.
   */
  protected JsonObject mFieldCodes;
  protected int mVerticalPadding;
  protected int mHorizontalPadding;
  /**
   * Switches between a placeholder view and the form scroll view; showForm advances it at most
   * once.
   */
  protected ViewSwitcher mSwitcher;
  protected LinearLayout mFormLayout;
  protected ScrollView mScrollView;
  /**
   * Built only once in onCreateView and reused, because setRetainInstance keeps this object across
   * activity recreation.
   */
  protected View mView = null;

  /**
   * These IDs are registered with the activity's loader manager, not the fragment's, because every
   * restart goes through getActivity().
   */
  protected static final int FORM_LOADER_ID = 666;
  protected static final int LOAD_LOADER_ID = 667;

  /**
   * Sizes in dp, multiplied by mDensity to get pixels. For example, 23 at density 2.0 gives a 46
   * px label height, and padding 4 gives 8 px.
   */
  private static final int LABEL_ROW_HEIGHT = 23;
  private static final int LABEL_PADDING = 4;

  protected float mDensity;

  private LocationManager mLocationManager;
  private LocationListener mLocationListener;
  /**
   * Set once any location field is built. Resume and pause then restart or stop GPS updates;
   * stopping does not clear it.
   */
  private boolean mRegisteredForLocationUpdates;

  /**
   * When true, each location update shows a toast with accuracy and speed.
   */
  private boolean DEBUG = false;

  /**
   * Runs after the visibility results are applied and before FormVisibilityComputedEvent is
   * posted.
   */
  public interface IVisibilityComputationCallbacks {
    void onComplete();
  }

  public interface Callbacks {
    public void onValidated(boolean allValid);
    public void onFormVersionLoaded(FormVersion formVersion);
    public void onNoSuchFormVersion();
  }

  /**
   * Each factory stores its options as arguments so they survive re-creation. Exactly one of
   * version ID or form code is set.
   */
  public static FormFragment newInstance(final long formVersionID) {
    FormFragment fragment = new FormFragment();
    Bundle args = new Bundle();
    args.putLong(ARG_FORM_VERSION_ID, formVersionID);
    fragment.setArguments(args);
    return fragment;
  }

  public static FormFragment newInstance(final String formCode) {
    FormFragment fragment = new FormFragment();
    Bundle args = new Bundle();
    args.putString(ARG_FORM_CODE, formCode);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * A null parameters object simply leaves ARG_FIELD_CODES out.
   */
  public static FormFragment newInstance(final String formCode, JsonObject parameters) {
    FormFragment fragment = new FormFragment();
    Bundle args = new Bundle();
    args.putString(ARG_FORM_CODE, formCode);
    if (parameters != null) {
      args.putString(ARG_FIELD_CODES, new Gson().toJson(parameters));
    }
    fragment.setArguments(args);
    return fragment;
  }

  public static FormFragment newInstance(long formVersionId, JsonObject parameters) {
    FormFragment fragment = new FormFragment();
    Bundle args = new Bundle();
    args.putLong(ARG_FORM_VERSION_ID, formVersionId);
    if (parameters != null) {
      args.putString(ARG_FIELD_CODES, new Gson().toJson(parameters));
    }
    fragment.setArguments(args);
    return fragment;
  }

  public static FormFragment newInstance(final long formVersionId, int vpad, int hpad) {
    FormFragment fragment = new FormFragment();
    Bundle args = new Bundle();
    args.putLong(ARG_FORM_VERSION_ID, formVersionId);
    args.putInt(ARG_VERTICAL_PADDING, vpad);
    args.putInt(ARG_HORIZONTAL_PADDING, hpad);
    fragment.setArguments(args);
    return fragment;
  }

  public FormFragment() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retained so mFormVersion, mLoads and mView outlive a configuration change. onCreateView and
    // setupLoaders rely on this to skip rebuilding.
    setRetainInstance(true);

    // Arguments with neither key throw here. No arguments at all leaves both fields null, and
    // FormLoaderHandler.onCreateLoader then throws instead.
    if (getArguments() != null) {
      if (getArguments().containsKey(ARG_FORM_VERSION_ID)) {
        mFormVersionId = getArguments().getLong(ARG_FORM_VERSION_ID);
      } else if (getArguments().containsKey(ARG_FORM_CODE)) {
        mFormCode =getArguments().getString(ARG_FORM_CODE);
      } else {
        throw new IllegalArgumentException("Either form version ID or the form code must be specified.");
      }

      mVerticalPadding = getArguments().getInt(ARG_VERTICAL_PADDING, 0);
      mHorizontalPadding = getArguments().getInt(ARG_HORIZONTAL_PADDING, 0);

      String paramsJson = getArguments().getString(ARG_FIELD_CODES);
      if (paramsJson != null) {
        mFieldCodes = new Gson().fromJson(paramsJson, JsonObject.class);
      }
    }

    // Screen density used to convert label dp sizes to pixels in addFieldRows.
    mDensity = getActivity().getResources().getDisplayMetrics().density;
  }

  /**
   * If the form and loads survived on the retained instance, the form is shown at once. Otherwise
   * both loaders are restarted and the form appears from the composer's completion callback.
   */
  private void setupLoaders() {
	if (mLoads != null && mFormVersion != null) {
	  showForm();
	  return;
	}

    FormFragment.FormLoaderHandler formLoader = new FormFragment.FormLoaderHandler();
    FormFragment.LoadLoaderHandler loadLoader = new FormFragment.LoadLoaderHandler();

    // The composer is not stored; it receives both handlers here. The completion callback shows
    // the form only if a form version arrived, whatever the loads result.
    new LoaderCallbackComposer(new LoaderCallbackComposer.Callback() {
      @Override
      public void onLoadersComplete(Iterable<ComposableLoaderCallbacks> callbacks) {
        if (mFormVersion != null) {
          showForm();
        }
      }
    }, formLoader, loadLoader);

    // restartLoader discards any earlier result under the same ID, so data is always fetched again
    // on this path.
    getActivity().getSupportLoaderManager().restartLoader(FORM_LOADER_ID, null, formLoader);
    getActivity().getSupportLoaderManager().restartLoader(LOAD_LOADER_ID, null, loadLoader);
  }

  /**
   * Clears and rebuilds every row so a repeat call does not duplicate fields. Visibility runs only
   * after the layout exists, because getFieldViews looks up the views just added. It does nothing
   * when detached.
   */
  protected void showForm() {
	if (getActivity() == null) {
	  return;
	}

	getActivity().setTitle(mFormVersion.getName());
	mFormLayout.removeAllViews();
	addToLayout(mFormLayout, mFormVersion, mFieldCodes);
	determineAndToggleVisibility();

	// If the next view is not the scroll view, the form is already the current view. Calling
	// showNext again would flip back to the placeholder.
	if (mSwitcher.getNextView().getId() != R.id.form_scroll_view) {
	  Log.d(mConfig.getTag(), "Already showing form, so dont switch");
	} else {
	  mSwitcher.showNext();
	}
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
	if (mView == null) {
      mView = inflater.inflate(R.layout.fragment_form, container, false);
      mSwitcher = (ViewSwitcher)mView.findViewById(R.id.layout_switcher);
      mFormLayout = (LinearLayout)mView.findViewById(R.id.layout_table);
      mScrollView = (ScrollView)mView.findViewById(R.id.form_scroll_view);
      // The same padding is applied on left and right, and on top and bottom.
      mView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
      setupLoaders();
	}

    return mView;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mFormVersion != null) {
      getActivity().setTitle(mFormVersion.getName());
    }

    if (mRegisteredForLocationUpdates) {
      startLocationUpdates();
    }
  }

  @Override
  public void onPause() {
    super.onPause();

    if (mRegisteredForLocationUpdates) {
      stopLocationUpdates();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

	// Detaching the retained view from its old parent lets the next onCreateView return it into a
	// new container. Android throws if a view with a parent is added again.
	if (mView != null) {
      ((ViewGroup)mView.getParent()).removeView(mView);
	}
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The cast fails fast if the activity cannot receive validation and load callbacks.
      mListener = (Callbacks) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  /**
   * Collects the field_value tag of each field's view into an object keyed by field code. Fields
   * with no view, or flagged as ignored, are left out. The result then passes through
   * transformValues, and its keys must all be codes of this form version, or it throws.
   */
  public JsonObject getValues() {
    JsonObject obj = new JsonObject();
    LinearLayout layout = (LinearLayout)getView().findViewById(R.id.layout_table);

    Set<String> fieldCodes = new HashSet<String>();
    for (Field f : mFormVersion.getFields()) {
      View v = layout.findViewWithTag(f.getCode());
      // The code is recorded before the null check, so fields without a view still count as
      // allowed keys in the final check.
      fieldCodes.add(f.getCode());
      if (v == null) {
        Log.i(mConfig.getTag(), "Cound not find view with tag: " + f.getCode());
        continue;
      }

      // This flag is set to true by the visibility task for hidden fields, so hidden values are
      // never serialized.
      if (v.getTag(R.id.field_ignore_for_serialization) != null && v.getTag(R.id.field_ignore_for_serialization).equals(true)) {
        continue;
      }

      // A view without a value tag yields null here; Gson's JsonObject.add stores that as
      // JsonNull.
      JsonElement value = (JsonElement)v.getTag(R.id.field_value);
      obj.add(f.getCode(), value);
    }

    JsonObject ret = this.transformValues(obj);

    Set<String> serializedFieldCodes = Sets.newHashSet(Iterables.transform(ret.entrySet(), new Function<Entry<String, JsonElement>, String>() {
      @Override
      public String apply(Entry<String, JsonElement> input) {
        return input.getKey();
      }

    }));

    if (!Sets.difference(serializedFieldCodes, fieldCodes).isEmpty()) {
      throw new IllegalArgumentException("Serialized field codes included field codes not present in the form version");
    }

    return ret;
  }

  /**
   * If the form has serialization JavaScript, it runs as "var wrapper = <script>". The function
   * wrapper is then called with the values wrapped as a NativeJSONObject, and its result is used
   * only if it is a NativeObject. The input object itself is updated and returned.
   */
  protected JsonObject transformValues(JsonObject values) {
    // Without a script, ret is the same object as values, so the loop below rewrites each entry
    // with itself.
    JsonObject ret = values;
    if (mFormVersion.getSerializationJavascript() != null) {
      Object obj = JsRunner.call("var wrapper = " + mFormVersion.getSerializationJavascript(),
          "wrapper",
          new NativeJSONObject(values));

      if (obj instanceof NativeObject) {
        NativeObject nativeObject = (NativeObject) obj;
        ret = NativeJSONObject.toJsonElement(nativeObject).getAsJsonObject();
      }
    }

    // The entries are copied to a list first, so the loop never iterates the map it writes to. For
    // example, input {a:1,b:2} and a script result {a:5,c:3} give {a:5,b:2}.
    List<Entry<String, JsonElement>> entries = Lists.newArrayList(ret.entrySet());
    for (Entry<String, JsonElement> field : entries) {
      // Only transformed values for keys already present in the input are kept
      if (values.has(field.getKey().toString())) {
        values.add(field.getKey().toString(), field.getValue());
      }
    }

    return values;
  }

  /**
   * Pairs each field, in form order, with the view tagged with its code. Fields with no such view
   * are dropped, such as those whose type code failed to resolve. The lazy Guava views are copied
   * into a list so later calls see a fixed snapshot.
   */
  protected List<Pair<Field, View>> getFieldViews() {
    final LinearLayout layout = (LinearLayout)getView().findViewById(R.id.layout_table);
    Collection<Pair<Field, View>>
        allViews = Collections2.transform(mFormVersion.getFields(), new Function<Field, Pair<Field, View>>() {
            @Override
            public Pair<Field, View> apply(Field input) {
              return new Pair<Field, View>(input, layout.findViewWithTag(input.getCode()));
            }
    });

    return Lists.newArrayList(Collections2.filter(allViews, new Predicate<Pair<Field, View>>() {
      @Override
      public boolean apply(Pair<Field, View> input) {
        return input.second != null;
      }
    }));
  }

  /**
   * Runs ValidationTask on the current field views. On completion, each pair's message is applied
   * to the field; a null message means valid. Ignored fields neither show errors nor make the form
   * invalid. The listener receives one overall boolean.
   */
  public void validate() {
	Collection<View> views =
		Collections2.transform(getFieldViews(), new Function<Pair<Field, View>, View>() {
      @Override
      public View apply(Pair<Field, View> input) {
        return input.second;
      }

    });

	new ValidationTask(Lists.newArrayList(views), mFormVersion.getFields()) {
	  @Override
	  protected void onPostExecute(Map<Pair<View, Field>, String> result) {
	    boolean allValid = true;

	  	for (Entry<Pair<View, Field>, String> e : result.entrySet()) {
	  	  Field f = e.getKey().second;
	  	  View v = e.getKey().first;

	  	  if (v.getTag(R.id.field_ignore_for_serialization) != null && v.getTag(R.id.field_ignore_for_serialization).equals(true)) {
	  	    continue;
	  	  }

	  	  String val = e.getValue();

	  	  try {
          // A type-code failure is only printed, but a non-null message still marks the form
          // invalid below.
          f.getFieldType().setValidationError(f, v, val);
        } catch (InvalidFieldTypeCodeException e1) {
          e1.printStackTrace();
        }
	  	  if (val != null) {
	  	    allValid = false;
	  	  }
	  	}

	  	mListener.onValidated(allValid);
	  }
	}.execute();
  }

  public void determineAndToggleVisibility() {
    determineAndToggleVisibility(null);
  }

  /**
   * The view list is captured before the task starts, and results are applied only to fields whose
   * own visible flag is true. Statically hidden fields therefore stay GONE. A null result changes
   * no views, but the callback and the event still fire.
   */
  public void determineAndToggleVisibility(final IVisibilityComputationCallbacks callbacks) {
    final List<Pair<Field, View>> views = getFieldViews();
    new VisibilityTask(mFormVersion, views) {
      @Override
      protected void onPostExecute(Map<String, Boolean> viewVisibility) {
        if (viewVisibility != null) {
          for (Pair<Field, View> viewPair : views) {
            if (viewPair.first.getVisible()) {

              // Label and row are found through the keyed tags set in addFieldRows:
              // field_label_row on the label and field_row on the row.
              View labelView = UIHelpers.findViewWithTag((ViewGroup)mView, R.id.field_label_row, viewPair.first.getCode());
              View fieldView = UIHelpers.findViewWithTag((ViewGroup)mView, R.id.field_row, viewPair.first.getCode());

              // Codes missing from the result are treated as visible and included in
              // serialization.
              if (viewVisibility.containsKey(viewPair.first.getCode())) {
                Boolean visible = viewVisibility.get(viewPair.first.getCode());
                labelView.setVisibility(visible ? View.VISIBLE : View.GONE);
                fieldView.setVisibility(visible ? View.VISIBLE : View.GONE);
                // Hidden fields are flagged so that getValues and validate skip them.
                viewPair.second.setTag(R.id.field_ignore_for_serialization, !visible);
              } else {
                labelView.setVisibility(View.VISIBLE);
                fieldView.setVisibility(View.VISIBLE);
                viewPair.second.setTag(R.id.field_ignore_for_serialization, false);
              }
            }
          }
        }

        if (callbacks != null) {
          callbacks.onComplete();
        }

        mEventBus.post(new FormVisibilityComputedEvent());
      }
    }.execute();
  }

  public FormVersion getFormVersion() {
    return mFormVersion;
  }

  /**
   * Chooses the loader by version ID when present, otherwise by form code. With neither set,
   * creation throws.
   */
  protected class FormLoaderHandler extends ComposableLoaderCallbacks {
    @Override
    public AsyncTaskLoader onCreateLoader(int id, Bundle args) {
      Log.d("eleos-mob-sdk.messaging", "Initialized FormVersionLoader loader");
      AsyncTaskLoader<FormVersion> loader;
      if (mFormVersionId != null) {
        loader = mConversationManager.createFormVersionLoader(mFormVersionId);
      } else if (mFormCode != null) {
        loader = mConversationManager.createFormVersionLoader(mFormCode);
      } else {
    	throw new IllegalStateException("Neither the form version ID nor the form code are assigned.");
      }

      return loader;
    }

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void deliverResult(Loader loader, Object data) {
      // Only data from FORM_LOADER_ID is stored. The listener is notified in either case, based on
      // whatever mFormVersion holds now.
      if (FORM_LOADER_ID == loader.getId()) {
        Log.d("eleos-mob-sdk.messaging", "FormVersionLoader loader finished; data=" + data);
        mFormVersion = (FormVersion)data;
      }

      if (mFormVersion == null) {
        mListener.onNoSuchFormVersion();
      } else {
        mListener.onFormVersionLoaded(mFormVersion);
      }
    }
  };

  /**
   * Appends rows in the order returned by getFields. That order is also the order of getFieldViews
   * and of the error search.
   */
  protected void addToLayout(final LinearLayout layout, FormVersion formVersion, JsonObject fieldCodes) {
    for (Field f : formVersion.getFields()) {
      addFieldRows(layout, layout.getContext(), f, fieldCodes);
    }
  }

  /**
   * Adds a label row and then a field row to the layout. If the type code is invalid, nothing is
   * added, so the field has no view anywhere.
   */
  protected void addFieldRows(final LinearLayout layout, final Context context, final Field field, JsonObject fieldCodes) {
    FieldType fieldType;
    try {
      fieldType = field.getFieldType();
    } catch (InvalidFieldTypeCodeException e2) {
      e2.printStackTrace();
      return;
    }

    FrameLayout labelRow = new FrameLayout(context);
    FrameLayout fieldRow = new FrameLayout(context);

    FrameLayout.LayoutParams cellParams = new FrameLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);

    labelRow.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

    TextView label = new TextView(context);
    // Fields without an input field get an empty label, which keeps the spacing of the row.
    label.setText(field.hasInputField() ? field.getLabel() : "");
    Log.d(mConfig.getTag(), "Field code: " + field.getCode() + ", " + field.getFieldTypeCode());
    label.setLayoutParams(cellParams);
    label.setHeight((int)(LABEL_ROW_HEIGHT * mDensity));
    label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    label.setPadding(0, (int)(LABEL_PADDING * mDensity), 0, 0);
    label.setSingleLine(false);
    label.setMaxLines(5);
    label.setEllipsize(TextUtils.TruncateAt.END);
    labelRow.addView(label);
    // The label is tagged under field_label_row with the code, so the visibility task can find it.
    label.setTag(R.id.field_label_row, field.getCode());
    layout.addView(labelRow);

    // A key missing from the field codes gives null. Then most types fall through to the plain
    // createView branch with an empty view.
    JsonElement val = fieldCodes != null ? fieldCodes.get(field.getCode()) : null;
    // Visibility is recomputed before validating the changed field, so validation runs against the
    // current hidden state of the form.
    IFieldTypeCallbacks callbacks = new IFieldTypeCallbacks() {
      @Override
      public void onValueChanged(final FieldType fieldType, final Field field, final View view) {
        determineAndToggleVisibility(new IVisibilityComputationCallbacks() {
          @Override
          public void onComplete() {
            fieldType.startValidateTask(view, field);
          }
        });
      }
    };

    // Pick-list rows get weight 1, like the label row.
    if (field.getFieldTypeCode().equals("PICK-LIST") || field.getFieldTypeCode().equals("MULTI-PICK-LIST")) {
      fieldRow.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }


    View fieldView;
    // The branches are checked in order. A PICK-LIST with no prefilled value fails this test and
    // falls to the final else.
    if (field.getFieldTypeCode().equals("PICK-LIST") && val != null) {
      fieldView = ((PickListType)fieldType).createView(context, field, callbacks);
      fieldView.setTag(R.id.field_value, val);

      // For an array, only the first element is selected. An empty array, a JSON null or an
      // object selects nothing, but the raw value is still stored as the field value.
      if (val.isJsonArray()) {
        if (val.getAsJsonArray().size() > 0) {
          PickListType.setSelectedValue(field, fieldView, val.getAsJsonArray().get(0).getAsString());
        }
      } else if (val.isJsonNull() || val.isJsonObject()) {
        // Do nothing
      } else {
        PickListType.setSelectedValue(field, fieldView, val.getAsString());
      }
    } else if (field.getFieldTypeCode().equals("MULTI-PICK-LIST") && val != null){
      fieldView =((MultiPickListType)fieldType).createView(context, field, callbacks);
      fieldView.setTag(R.id.field_value, val);
      if (val.isJsonArray()) {
        MultiPickListType.setSelectedValues(field, fieldView, val.getAsJsonArray());
      }
    } else if ((field.getFieldTypeCode().equals("SINGLE-LINE") || field.getFieldTypeCode().equals("MULTI-LINE")) && val != null) {
      fieldView = fieldType.createView(context, field, callbacks);
      fieldView.setTag(R.id.field_value, val);
      try {
        ((TextView)fieldView).setText(val.getAsString());
      } catch(UnsupportedOperationException  e) {
        Log.e(mConfig.getTag(), "Invalid value: field=" + field.getCode() + ", val=" + val.toString());
        ((TextView)fieldView).setText("");
      }
    } else if (field.getFieldTypeCode().equals("LOAD-LIST")) {
      // LOAD-LIST always gets its own view, with this fragment as the load picker, even without a
      // value. The value is passed as a string or null.
      fieldView = ((LoadListType)fieldType).createView(context, field, FormFragment.this,
          (val != null) ? val.getAsString() : null, callbacks);
      fieldView.setTag(R.id.field_value, val);
    } else if (field.getFieldTypeCode().equals("SCAN-MODE") && val != null) {
      fieldView = ((ScanModeType) fieldType).createView(context, field, callbacks, val.getAsString());
      fieldView.setTag(R.id.field_value, val);
    } else if (field.getFieldTypeCode().equals("NUMBER") && val != null) {
      // The text is parsed to a Double and serialized, so "12.5" becomes 12.5. Text such as "abc"
      // throws NumberFormatException, which clears the text and leaves no field_value tag.
      fieldView = fieldType.createView(context, field, callbacks);
      try {
        fieldView.setTag(R.id.field_value, new NumberSerializer().serialize(Double.valueOf(val.getAsString())));
        ((TextView)fieldView).setText(val.getAsString());
      } catch(UnsupportedOperationException | NumberFormatException e) {
        Log.e(mConfig.getTag(), "Invalid value: field=" + field.getCode() + ", val=" + val.toString());
        ((TextView)fieldView).setText("");
      }
    } else if (field.getFieldTypeCode().equals("CURRENT-LOCATION")) {
      // Location fields take this fragment as their location source and start GPS updates.
      // Prefilled values are not used for them.
      fieldView = ((CurrentLocationType)fieldType).createView(context, field, this, callbacks);
      registerForLocationUpdates();
    } else if (field.getFieldTypeCode().equals("AUTOMATIC-CURRENT-LOCATION")) {
      fieldView = ((AutomaticCurrentLocationType)fieldType).createView(context, field, this, callbacks);
      registerForLocationUpdates();
    } else {
      fieldView = fieldType.createView(context, field, callbacks) ;
    }

    // With no view, no field row is added, so the field is missing from getFieldViews. getValues
    // logs it and skips it.
    if (fieldView != null) {
      // The plain tag is the lookup key for findViewWithTag. field_label_view lets
      // scrollToFirstError reach the label from the input view.
      fieldView.setTag(field.getCode());
      fieldView.setTag(R.id.field_label_view, label);
      fieldRow.addView(fieldView, cellParams);
      fieldRow.setTag(R.id.field_row, field.getCode());
      layout.addView(fieldRow);
    }

    // Static visibility from the form definition. The visibility task never reverses it.
    if (!field.getVisible()) {
      labelRow.setVisibility(View.GONE);
      fieldRow.setVisibility(View.GONE);
    }
  }

  /**
   * Takes the first field, in form order, whose label has text and a left compound drawable, and
   * treats that as the error marker. It then scrolls there only if the label's offset from the
   * scroll view exceeds the display height.
   */
  public void scrollToFirstError() {
    Log.d(mConfig.getTag(), "scrollToFirstError()");

    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int height = metrics.heightPixels;

    TextView errorView = null;
    List<Pair<Field, View>> views = getFieldViews();
    for (Pair<Field,View> pair : views) {
      View v = pair.second;

      if (v == null) continue;
      TextView tv = (TextView)v.getTag(R.id.field_label_view);

      if (tv != null && tv.getText().length() > 0 && tv.getCompoundDrawables()[0] != null) {
        errorView = tv;
        Log.d(mConfig.getTag(), "Found error view: " + tv.getText().toString());
        break;
      }
    }

    if (errorView != null) {
      int[] pos = new int[2], win = new int[2];
      errorView.getLocationOnScreen(pos);
      mScrollView.getLocationOnScreen(win);
      // This is the offset of the label below the scroll view's top, both measured on screen. For
      // example, a label at 2100 and a scroll view at 200 give 1900. That scrolls on a 1280 px
      // display but not on a 1920 px one.
      final int posy = (pos[1] - win[1]);
      if (posy > height) {
        // The scroll is posted so it runs on the UI thread after any pending layout.
        errorView.post(new Runnable() {
          @Override
          public void run() {
            mScrollView.scrollTo(0, posy);
          }
        });
      }
    }
  }

  public interface LoadLoaderHandlerCallbacks {
    public void onComplete(List<Load> loads);
  }

  /**
   * The no-argument form is used by setupLoaders. The callback form is used by requestLoads and
   * registers on the event bus, so a changed load list restarts it.
   */
  protected class LoadLoaderHandler extends ComposableLoaderCallbacks {
    LoadLoaderHandlerCallbacks mCallbacks = null;

    public LoadLoaderHandler() {
    }

    public LoadLoaderHandler(LoadLoaderHandlerCallbacks callbacks) {
      mCallbacks = callbacks;
      mEventBus.register(this);
    }

    /**
     * Only instances built with callbacks are registered, until loads are delivered. The first
     * load-list change unregisters and restarts the loader once, so later changes are not picked
     * up by this instance.
     */
    public void onEvent(LoadListChangedEvent event) {
      mEventBus.unregister(this);
      // It restarts with this same handler, so its callbacks receive the reloaded list.
      getActivity().getSupportLoaderManager().restartLoader(LOAD_LOADER_ID, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
      Log.d(mConfig.getTag(), "Initialized LoadListType loader");
      return mLoadManager.createLoader(getActivity(), true);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void deliverResult(Loader loader, Object data) {
      Log.d(mConfig.getTag(), "LoadListType loader finished; data=" + data);

      // Null data leaves mLoads unchanged and skips the callbacks.
      if (data != null) {
        LoaderResult res = (LoaderResult)data;
        mLoads = res.getLoads();
        // It unregisters only once loads arrive. After a null list it stays registered, so a later
        // LoadListChangedEvent reloads.
        if (mLoads != null && mEventBus.isRegistered(this)) mEventBus.unregister(this);
        if (mCallbacks != null) mCallbacks.onComplete(mLoads);
      }
    }
  };

  @Override
  public void requestLoads(final LoadPickerHandler handler) {
    if (mLoads != null) {
      handler.setLoads(mLoads);
    } else {
      FormFragment.LoadLoaderHandlerCallbacks cb = new FormFragment.LoadLoaderHandlerCallbacks() {
        @Override
        public void onComplete(List<Load> loads) {
          if (loads == null) {
            mLoadManager.synchronize();
          } else {
            handler.setLoads(loads);
          }
        }
      };

      getActivity().getSupportLoaderManager().restartLoader(LOAD_LOADER_ID, null, new FormFragment.LoadLoaderHandler(cb));
    }
  }

  @Override
  public Location getLocation() {
    Location location = null;

    if (mLocationManager != null) {
      if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
          location = new Location(LocationManager.GPS_PROVIDER);
        }
      }
    } else {
      Log.d(mConfig.getTag(), "LocationManager is null.");
    }

    return location;
  }

  /**
   * The flag is set before starting, so later resume and pause calls keep updates in step with the
   * lifecycle.
   */
  private void registerForLocationUpdates() {
    mRegisteredForLocationUpdates = true;
    startLocationUpdates();
  }

  /**
   * The manager and listener are created once and reused, so removeUpdates drops the same listener
   * that was registered. The listener only logs; keeping updates active keeps the last known GPS
   * fix recent for getLocation.
   */
  private void startLocationUpdates() {
    if (mLocationManager == null) {
      mLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    if (mLocationListener == null) {
      mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
          if (DEBUG) {
            Toast.makeText(getActivity(), "Location Update: " + location.getAccuracy() + "," + location.getSpeed(), Toast.LENGTH_SHORT).show();
          }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
          Log.d(mConfig.getTag(), "onStatusChanged(): " + provider + ", status: " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
          Log.d(mConfig.getTag(), "onProviderEnabled(): " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
          Log.d(mConfig.getTag(), "onProviderDisabled(): " + provider);
        }
      };
    }

    mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_INTERVAL, 0, mLocationListener);
  }

  /**
   * Does nothing if updates were never started. The registration flag stays set, so onResume
   * starts them again.
   */
  private void stopLocationUpdates() {
    if (mLocationManager != null) {
        mLocationManager.removeUpdates(mLocationListener);
    }
  }
}
