/*
 * Holds the data of a signed-in session: user name and tokens, a custom JSON block, the menu and
 * dashboard, in-motion lock settings, an optional DriveAxle account, a notice and remote-logging
 * flags. Several fields have getters but no setters in this class, so they are only read here.
 * getFlattenedMenu walks the nested menu tree breadth first, and getRemoteLogging and
 * isNavigationEnabled give defaults in place of nulls. The nested Notice type maps a lowercase
 * type string to and from NoticeType and writes its six strings to an Android Parcel in a fixed
 * order that its private constructor reads back.
 */
package com.tordevio.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.IconSet;
import com.tordevio.sdk.util.RemoteLogging;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.TreeTraverser;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Authentication {
    protected String username;
    protected String token;
    protected JsonObject custom;
    protected List<Action> menu;
    protected List<DashboardItem> dashboard;
    /**
     * Boxed so it can be absent; isNavigationEnabled reads a null here as false.
     */
    protected Boolean navigationEnabled;
    protected DriveAxleAuthentication driveAxleAuthentication;
    /**
     * Each new instance starts with its own random UUID string, so two instances have different
     * ids unless setDeviceId overwrites one.
     */
    protected String deviceId = UUID.randomUUID().toString();
    protected IconSet logo;
    protected float inMotionSpeedThreshold;
    protected String inMotionLockMessage;
    protected String webToken;
    protected int androidInMotionSampleWindow;
    protected Notice notice;
    protected RemoteLogging remoteLogging;

    /**
     * Prints the user name, the three in-motion settings and, when present, the custom JSON; the
     * token, web token, device id and menu are not included.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Authentication").append(" username=").append(username)
                .append(" inMotionSpeedThreshold=").append(inMotionSpeedThreshold)
                .append(" inMotionLockMessage=").append(inMotionLockMessage)
                .append(" inMotionSampleWindow=").append(androidInMotionSampleWindow);
        // When custom is null the whole custom part is left out rather than printed as null.
        if (custom != null) {
            sb.append(" custom=").append(custom.toString());
        }
        sb.append(">");
        return sb.toString();
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public JsonObject getCustom() {
        return custom;
    }

    public void setCustom(JsonObject custom) {
        this.custom = custom;
    }

    public void setMenu(List<Action> menu) {
        this.menu = menu;
    }

    public List<Action> getMenu() {
        return menu;
    }

    public List<DashboardItem> getDashboard() {
        return dashboard;
    }

    /**
     * Returns every action in the nested menu, level by level, as a lazy Guava iterable.
     */
    public FluentIterable<Action> getFlattenedMenu() {

        TreeTraverser<Action> traverser = new TreeTraverser<Action>() {
            @Override
            public Iterable<Action> children(Action root) {
                // A null items list counts as having no children, so the walk stops at that node
                // instead of failing.
                return (root.getItems() != null ? root.getItems() : new ArrayList<Action>());
            }
        };

        // A placeholder root holds the top-level menu so the whole list can be walked as one tree.
        // The traversal yields this placeholder first, then the top-level actions, then their
        // children. For a menu [A with items B and C, D], the order is placeholder, A, D, B, C.
        Action fakeRoot = new Action();
        fakeRoot.setItems(menu);
        // Guava's traversal is lazy, so the tree is read when the result is iterated, not when
        // this method returns.
        return traverser.breadthFirstTraversal(fakeRoot);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public DriveAxleAuthentication getDriveAxleAuthentication() {
        return this.driveAxleAuthentication;
    }

    public Notice getNotice() {
        return this.notice;
    }

    public void setDriveAxleAuthentication(DriveAxleAuthentication dafields){
        this.driveAxleAuthentication = dafields;
    }

    /**
     * True whenever a DriveAxle object is attached; its contents are not checked.
     */
    public boolean isDriveAxleAuthenticated() {
        return this.driveAxleAuthentication != null;
    }

    public float getInMotionSpeedThreshold() {
        return inMotionSpeedThreshold;
    }

    public String getInMotionLockMessage() {
        return inMotionLockMessage;
    }

    public String getWebToken() {
        return webToken;
    }

    public int getAndroidInMotionSampleWindow() {
        return androidInMotionSampleWindow;
    }

    public IconSet getLogo() {
        return logo;
    }

    /**
     * Creates a default with all three flags false on first call and stores it, so later calls
     * return that same instance.
     */
    public RemoteLogging getRemoteLogging() {
        if (remoteLogging == null) {
            remoteLogging = new RemoteLogging(false, false, false);
        }
        return remoteLogging;
    }

    /**
     * @return True if navigation is enabled.
     */
    public boolean isNavigationEnabled() {
        // Unboxing a null Boolean would throw, so a missing value is read as false.
        return navigationEnabled == null ? false : navigationEnabled;
    }

    public enum NoticeType {
        TEXT,
        VIDEO
    }

    /**
     * Notice keeps its type as a lowercase string, with getType and setType converting to and from
     * the enum.
     */
    public static class Notice implements Parcelable {


        protected String type;
        protected String message;
        protected String caption;
        protected String thumbnailUrl;
        protected String adaptiveVideoUrl;
        protected String videoUrl;

        public Notice() {

        }

        public String getMessage() {
            return this.message;
        }

        public String getCaption() {
            return this.caption;
        }

        public String getThumbnailUrl() {
            return this.thumbnailUrl;
        }

        public String getAdaptiveVideoUrl() {
            return this.adaptiveVideoUrl;
        }

        public String getVideoUrl() {
            return this.videoUrl;
        }

        /**
         * Requires type to be set, because a switch on a null String throws NullPointerException.
         * The string "video" gives VIDEO; "text" and any other string give TEXT.
         */
        public NoticeType getType() {
            NoticeType type;
            switch(this.type) {
                case "text":
                    type = NoticeType.TEXT;
                    break;
                case "video":
                    type = NoticeType.VIDEO;
                    break;
                default:
                    type = NoticeType.TEXT;
                    break;
            }
            return type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The six strings go out in a fixed order that Notice(Parcel) reads back one for one;
         * adding or moving a field means changing both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(message);
            dest.writeString(caption);
            dest.writeString(thumbnailUrl);
            dest.writeString(adaptiveVideoUrl);
            dest.writeString(videoUrl);
        }

        /**
         * Android uses this to rebuild a Notice, or an array of them, from a Parcel.
         */
        public static Creator<Notice> CREATOR = new Creator<Notice>() {
            @Override
            public Notice createFromParcel(Parcel source) {
                return new Notice(source);
            }

            @Override
            public Notice[] newArray(int size) {
                return new Notice[size];
            }
        };

        private Notice(Parcel in) {
            this.type = in.readString();
            // The type is read straight into the field rather than through setType, so the written
            // string comes back unchanged, even null or an unknown value.
            this.setMessage(in.readString());
            this.setCaption(in.readString());
            this.setThumbnailUrl(in.readString());
            this.setAdaptiveVideoUrl(in.readString());
            this.setVideoUrl(in.readString());
        }

        /**
         * Stores VIDEO as "video" and TEXT as "text", the same strings getType recognises, so a
         * set value reads back as the same constant.
         */
        public void setType(NoticeType type) {
            switch(type) {
                case VIDEO:
                    this.type = "video";
                    break;
                case TEXT:
                    this.type = "text";
                    break;
                default:
                    this.type = "text";
                    break;
            }
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        public void setAdaptiveVideoUrl(String adaptiveVideoUrl) {
            this.adaptiveVideoUrl = adaptiveVideoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }


}
