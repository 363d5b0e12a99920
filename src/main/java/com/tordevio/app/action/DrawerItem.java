package com.tordevio.app.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.tordevio.app.Application;
import com.tordevio.sdk.util.Action;

/**
 * One entry of the navigation drawer, made from a menu action. A submenu entry opens the drawer
 * page of its items; any other entry opens the screen of its action. An action of a type this app
 * does not know has no type, and the drawer leaves it out.
 */
public class DrawerItem implements Parcelable {
    protected Action mAction;
    protected Action.Type mType;
    protected int mSubmenuIndex = -1;
    protected boolean mDisabled;

    public DrawerItem(Application application, Action action) {
        mAction = action;
        mType = action.getType();
    }

    public Action getAction() {
        return mAction;
    }

    public Action.Type getType() {
        return mType;
    }

    public String getLabel() {
        return mAction.getLabel();
    }

    public boolean isSubmenu() {
        return mType == Action.Type.SUBMENU;
    }

    public int getSubmenuIndex() {
        return mSubmenuIndex;
    }

    public void setSubmenuIndex(int submenuIndex) {
        mSubmenuIndex = submenuIndex;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public void setDisabled(boolean disabled) {
        mDisabled = disabled;
    }

    /**
     * The intent that opens this entry's screen, or null for a submenu or an action that cannot be
     * performed.
     */
    public Intent getIntent(Activity activity) {
        return isSubmenu() ? null : ActionHelper.buildIntentForAction(activity, mAction, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mAction, flags);
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeInt(mSubmenuIndex);
        dest.writeInt(mDisabled ? 1 : 0);
    }

    protected DrawerItem(Parcel in) {
        mAction = in.readParcelable(Action.class.getClassLoader());
        int type = in.readInt();
        mType = type == -1 ? null : Action.Type.values()[type];
        mSubmenuIndex = in.readInt();
        mDisabled = in.readInt() == 1;
    }

    public static final Creator<DrawerItem> CREATOR = new Creator<DrawerItem>() {
        @Override
        public DrawerItem createFromParcel(Parcel source) {
            return new DrawerItem(source);
        }

        @Override
        public DrawerItem[] newArray(int size) {
            return new DrawerItem[size];
        }
    };
}
