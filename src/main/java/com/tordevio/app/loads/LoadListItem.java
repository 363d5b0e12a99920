package com.tordevio.app.loads;

import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.scanning.RescanRequest;

/**
 * A row of the load list: a load (with the rescan request open for it, if any) or the link to
 * the load history.
 */
public class LoadListItem {
    public enum ItemType { LOAD, HISTORY_LINK }

    protected final ItemType mItemType;
    protected final Load mLoad;
    protected final RescanRequest mRescanRequest;

    protected LoadListItem(ItemType itemType, Load load, RescanRequest rescanRequest) {
        mItemType = itemType;
        mLoad = load;
        mRescanRequest = rescanRequest;
    }

    public static LoadListItem load(Load load, RescanRequest rescanRequest) {
        return new LoadListItem(ItemType.LOAD, load, rescanRequest);
    }

    public static LoadListItem historyLink() {
        return new LoadListItem(ItemType.HISTORY_LINK, null, null);
    }

    public ItemType getItemType() {
        return mItemType;
    }

    public Load getLoad() {
        return mLoad;
    }

    public RescanRequest getRescanRequest() {
        return mRescanRequest;
    }
}
