/*
 * Holds the labels and links for login help, terms, password reset and the username field. Gson
 * fills it from the snake_case JSON keys in the annotations, and it moves between Android
 * components as a Parcelable.
 */
package com.tordevio.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppConfig implements Parcelable {
    @SerializedName("login_help_label")
    public String loginHelpLabel;
    @SerializedName("login_help_url")
    public String loginHelpUrl;
    @SerializedName("terms_label")
    public String termsLabel;
    @SerializedName("terms_url")
    public String termsUrl;
    @SerializedName("reset_password_label")
    public String resetPasswordLabel;
    @SerializedName("reset_password_url")
    public String resetPasswordUrl;
    @SerializedName("username_label")
    public String usernameLabel;

    public AppConfig() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.loginHelpLabel);
        dest.writeString(this.loginHelpUrl);
        dest.writeString(this.termsLabel);
        dest.writeString(this.termsUrl);
        dest.writeString(this.resetPasswordLabel);
        dest.writeString(this.resetPasswordUrl);
        dest.writeString(this.usernameLabel);

    }

    /**
     * Android uses this to rebuild instances from a Parcel through the private constructor.
     */
    public static Parcelable.Creator<AppConfig> CREATOR = new Parcelable.Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel source) {
            return new AppConfig(source);
        }

        @Override
        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };

    private AppConfig(Parcel in) {
        this.loginHelpLabel = in.readString();
        this.loginHelpUrl = in.readString();
        this.termsLabel = in.readString();
        this.termsUrl = in.readString();
        this.resetPasswordLabel = in.readString();
        this.resetPasswordUrl = in.readString();
        this.usernameLabel = in.readString();

    }
}
