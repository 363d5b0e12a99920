package com.tordevio.sdk.scanning;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the parameters for the "smart batch" scan feature.
 */
public class BatchScanControl implements Parcelable {

  protected List<String> batchCopyProperties;
  protected BatchPrompt batchPrompt;

  /**
   * This creates a new {@link BatchScanControl} from the properties (attributes) object for a menu item 
   * in the DriveAxle action menu. That menu item must have "batch" : true to turn on the feature and then 
   * optional "batch-copy-properties" and "batch-prompt" entries to further configure it. It will return null 
   * if "batch" is not set to true. All map keys are converted from hyphen-case to camelCase to fit
   * Java naming conventions.
   * @param properties the attribute JsonObject in question. Can be null.
   * @return A fully configured {@link BatchScanControl} object or null if batch isn't going to be done.
   */
  public static BatchScanControl fromActionProperties(JsonObject properties) {
    BatchScanControl result = null;
    try {
      // A missing, false or non-boolean "batch" yields null. A non-primitive value makes
      // getAsBoolean throw, which is caught below.
      if (properties != null && properties.has("batch") && properties.get("batch").getAsBoolean()) {
        // Dashed keys map to camelCase fields, including inside the nested prompt:
        // "batch-copy-properties" fills batchCopyProperties and "affirmative-caption" fills
        // affirmativeCaption. Keys with no matching field, such as "batch", are ignored.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
        result = gson.fromJson(properties, BatchScanControl.class);
      }
    } catch (Exception ex) {
      // Any parse failure returns null rather than a partly filled object.
      Log.e("eleos-mobile-sdk.scan", "Unexpected exception when retrieving batch info for menu item", ex);
      result = null;
    }

    return result;
  }

  public static class BatchPrompt implements Parcelable {
    protected String text;
    protected String affirmativeCaption;
    protected String negativeCaption;

    public String getText() {
      return text;
    }
    public String getAffirmativeCaption() {
      return affirmativeCaption;
    }
    public String getNegativeCaption() {
      return negativeCaption;
    }

    public void setText(String text) {
      this.text = text;
    }
    public void setAffirmativeCaption(String affirmativeCaption) {
      this.affirmativeCaption = affirmativeCaption;
    }
    public void setNegativeCaption(String negativeCaption) {
      this.negativeCaption = negativeCaption;
    }

    public static final Creator<BatchPrompt> CREATOR = new Creator<BatchPrompt>() {
      @Override
      public BatchPrompt createFromParcel(Parcel source) {
        return new BatchPrompt(source);
      }

      @Override
      public BatchPrompt[] newArray(int size) {
        return new BatchPrompt[size];
      }
    };

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(text);
      parcel.writeString(affirmativeCaption);
      parcel.writeString(negativeCaption);
    }

    /**
     * Reads must stay in the same order as writeToParcel: text, affirmative caption, negative
     * caption.
     */
    private BatchPrompt(Parcel in) {
      text = in.readString();
      affirmativeCaption = in.readString();
      negativeCaption = in.readString();
    }
  }

  public BatchScanControl() {
  }

  public List<String> getBatchCopyProperties() {
    return batchCopyProperties;
  }

  public void setBatchCopyProperties(List<String> batchCopyProperties) {
    this.batchCopyProperties = batchCopyProperties;
  }

  public BatchPrompt getBatchPrompt() {
    return batchPrompt;
  }

  public void setBatchPrompt(BatchPrompt batchPrompt) {
    this.batchPrompt = batchPrompt;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeStringList(getBatchCopyProperties());
    // writeParcelable records the class name, so a null prompt survives the round trip. It is read
    // back with BatchPrompt's class loader.
    parcel.writeParcelable(getBatchPrompt(), flags);
  }

  public static final Creator<BatchScanControl> CREATOR = new Creator<BatchScanControl>() {
    @Override
    public BatchScanControl createFromParcel(Parcel source) {
      return new BatchScanControl(source);
    }

    @Override
    public BatchScanControl[] newArray(int size) {
      return new BatchScanControl[size];
    }
  };

  private BatchScanControl(Parcel in) {
    // A fresh list is always created here, so batchCopyProperties is never null after unparceling,
    // even though it may be null before.
    this.batchCopyProperties = new ArrayList<String>();
    in.readStringList(this.batchCopyProperties);
    this.batchPrompt = (BatchPrompt) in.readParcelable(BatchPrompt.class.getClassLoader());
  }

}
