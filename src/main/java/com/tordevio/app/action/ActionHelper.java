/*
 * Turns menu and dashboard Action definitions into Android intents and preloads their icons.
 * loadResources gathers density-specific icon URLs from the flattened menu and the dashboard and
 * passes them to the ResourceManager in one batch. buildIntentForAction maps each action type to a
 * target activity and copies the action's properties, form codes, data and optional load
 * identifiers into extras. Callers launch the result, or treat null as nothing to do. The extra
 * key strings here must match what each target activity reads.
 */
package com.tordevio.app.action;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.tordevio.app.R;
import com.tordevio.app.SettingsActivity;
import com.tordevio.app.WebActivity;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.app.news.NewsListActivity;
import com.tordevio.app.payroll.PaycheckListActivity;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.ScanFlowHelper;
import com.tordevio.app.screens.ScreenActivity;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.app.videos.VideoLibraryActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.scanning.BatchScanControl;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.DashboardItem;
import com.tordevio.sdk.util.res.ResourceManager;
import com.google.common.collect.FluentIterable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helper functions for performing actions from the Actions menu
 * and its various incarnations.
 */
public class ActionHelper {

    /**
     * <p>
     *     Load the icons of all menu actions and dashboard items
     *     for the screen density.
     * </p>
     */
    public static void loadResources(Activity ctx, ResourceManager resMgr, Authentication authentication) {

        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // densityDpi is passed to each icon's forDensity, so one URL is chosen per icon for this
        // screen.
        int density = dm.densityDpi;

        List<String> imageUrls = new ArrayList<String>();

        FluentIterable<Action> menuItems = authentication.getFlattenedMenu();

        // Entries without an icon, or whose icon gives no URL for this density, are skipped;
        // duplicate URLs between the menu and the dashboard are kept.
        for (Action action : menuItems) {
           if (action.getIcon() != null) {
                String url = action.getIcon().forDensity(density);
                if (url != null) {
                    imageUrls.add(url);
                }
            }
        }

        // The dashboard may be absent, and then only menu icons are loaded.
        if (authentication.getDashboard() != null) {
            for (DashboardItem item : authentication.getDashboard()) {
                if (item.getIcon() != null) {
                    String url = item.getIcon().forDensity(density);
                    if (url != null) {
                        imageUrls.add(url);
                    }
                }
            }
        }

        // The whole list goes out in a single call, and an empty list is still passed on.
        resMgr.load(imageUrls);
    }

    /**
     * <p>
     *     Return an intent that contains the necessary extras for performing the given action,
     *     or null if the action cannot be performed.
     * </p>
     */
	public static Intent buildIntentForAction(final Activity ctx, Action action, Load load) {

		// Stays null for types without a case, and for branches below that decline:
		// SEND_TRANSACTION without a form code, and TELEPHONE without telephony or without a
		// number.
		Intent intent = null;
        Action.Type type = action.getType();
        switch (type) {
		case HOME:
			intent = new Intent(ctx, DashboardActivity.class);
			break;
		case DOCUMENTS_LIST:
			intent = new Intent(ctx, DocumentListActivity.class);
			break;
		case MESSAGES:
			intent = new Intent(ctx, ConversationListActivity.class);
			break;
		case EMBEDDED_BROWSER:
			intent = new Intent(ctx, WebActivity.class);
            String url = null;
			// The url property is copied only when it is present and not JSON null.
			if (action.getProperties().get("url") != null && !action.getProperties().get("url").isJsonNull()) {
				url = action.getProperties().get("url").getAsString();
				intent.putExtra(WebActivity.URL_EXTRA, url);
			}

			if (action.getProperties().get("authenticate") != null && !action.getProperties().get("authenticate").isJsonNull()) {
                boolean authenticate = action.getProperties().get("authenticate").getAsBoolean();
                if (authenticate && url != null && url.toLowerCase().startsWith("https")) {
                    intent.putExtra(WebActivity.AUTHENTICATE_EXTRA, true);
                }
			}
            // Both of these extras are set on every embedded browser intent, even when no url was
            // found.
            intent.putExtra(WebActivity.LOAD_TITLE_EXTRA, true);
			intent.putExtra(WebActivity.METHOD_EXTRA, WebActivity.METHOD_GET);
			break;

		case LOAD_LIST:
			intent = new Intent(ctx, LoadListActivity.class);
			break;
		case SETTINGS:
            intent = new Intent(ctx, SettingsActivity.class);
			break;
		case TRANSACTION_EDITOR:
			// Send to new transaction activity
           if (action.getFormCode() != null) {
                // A form code opens the form screen, and the action's data is serialized with Gson
                // so it travels as a single string extra.
                intent = new Intent(ctx, NewConversationFormActivity.class);
                intent.putExtra("ARG_FORM_CODE", action.getFormCode());
                if (action.getData() != null) {
                    intent.putExtra("ARG_FIELD_JSON", new Gson().toJson(action.getData()));
                }
                if (load != null) {
                    intent.putExtra("ARG_LOAD_ORDER_NUMBER", load.getOrderNumber());
                    intent.putExtra("ARG_LOAD_DISPLAY_ID", load.getDisplayIdentifier());
                }
            } else {
                // Without a form code the plain conversation screen opens, and here the field data
                // and form codes are passed only when a load is given.
                intent = new Intent(ctx, NewConversationActivity.class);
                if (load != null) {
                    intent.putExtra("ARG_LOAD_ORDER_NUMBER", load.getOrderNumber());
                    intent.putExtra("ARG_LOAD_DISPLAY_ID", load.getDisplayIdentifier());
                    if (action.getData() != null) {
                        intent.putExtra("ARG_FIELD_JSON", new Gson().toJson(action.getData()));
                    }
                    // If this load has a formCodes array, pass it along
                    if (load.getFormCodes() != null && load.getFormCodes().length > 0) {
                        intent.putExtra("ARG_FORM_CODES", load.getFormCodes());
                    }
                }
            }
			break;
		case SEND_TRANSACTION:
            if (action.getFormCode() != null) {
                intent = new Intent(ctx, NewConversationFormActivity.class);
                intent.putExtra("ARG_FORM_CODE", action.getFormCode());
				if (action.getData() != null) {
					intent.putExtra("ARG_FIELD_JSON", new Gson().toJson(action.getData()));
				}
                if (load != null) {
                    intent.putExtra("ARG_LOAD_ORDER_NUMBER", load.getOrderNumber());
                    intent.putExtra("ARG_LOAD_DISPLAY_ID", load.getDisplayIdentifier());
                }
            }
            // Auto-submit is attached only when a form intent was built, so an action without a
            // form code returns null.
            if (intent != null) {
                intent.putExtra("ARG_AUTO_SUBMIT", true);
            }
			break;
        case SCAN_FLOW:
            // A metadata form code sends the user to document properties first; otherwise scanning
            // goes straight to the page list. Each branch starts from a new empty map.
            if (action.getMetadataFormCode() != null) {
                intent = new Intent(ctx, DocumentPropertiesActivity.class);
                ScanFlowHelper.fillDocPropsIntent(intent, load, new HashMap<>(), action.getData(), action.getScanType(), action.getMetadataFormCode(), BatchScanControl.fromActionProperties(action.getProperties()));
            } else {
                intent = new Intent(ctx, PageListActivity.class);
                ScanFlowHelper.fillPageListIntent(intent, load, new HashMap<>(), action.getData(), action.getScanType(), BatchScanControl.fromActionProperties(action.getProperties()));
                // These two flags are set only on the page-list path.
                intent.putExtra("ARG_LIBRARY", true);
                intent.putExtra("ARG_PASSTHRU", true);
            }
            break;
        case NEWS:
            intent = new Intent(ctx, NewsListActivity.class);
            intent.putExtra("ARG_NEWS_TITLE", action.getLabel());
            // The feed slug is optional, while the label is always sent as the title.
            if (action.getNewsFeed() != null) {
                intent.putExtra("ARG_NEWS_FEED_SLUG", action.getNewsFeed());
            }
            break;
        // Both library types open the same screen.
        case MEDIA_LIBRARY:
        case VIDEO_LIBRARY:
            intent = new Intent(ctx, VideoLibraryActivity.class);
            // Label and slug are both left out when no library is named.
            if (action.getLibrary() != null) {
                intent.putExtra("ARG_VIDEO_LIBRARY_LABEL", action.getLabel());
                intent.putExtra("ARG_VIDEO_LIBRARY_SLUG", action.getLibrary());
            }
            break;
        case SCREEN:
            intent = new Intent(ctx, ScreenActivity.class);
            intent.putExtra("ARG_SCREEN_LABEL", action.getLabel());
            intent.putExtra("ARG_SCREEN_CODE", action.getScreenCode());
            if (action.getData() != null) {
                intent.putExtra("ARG_SCREEN_JSON", new Gson().toJson(action.getData()));
            }
            break;
        case TELEPHONE:
            // Devices without telephony get a toast and a null intent instead of a dialer.
            if (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                if (action.getProperties().get("telephone-number") != null && !action.getProperties().get("telephone-number").isJsonNull()) {
                    String telephoneNumber = action.getProperties().get("telephone-number").getAsString();
                    // ACTION_DIAL opens the dialer with the number filled in, as in tel:5551234,
                    // without placing the call; with no number property the intent stays null.
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephoneNumber));
                }
            } else {
                Toast.makeText(ctx, ctx.getString(R.string.error_no_telephony), Toast.LENGTH_LONG).show();
            }
            break;
        case TODO:
            intent = new Intent(ctx, TodoListActivity.class);
            break;
        case PAYROLL:
            intent = new Intent(ctx, PaycheckListActivity.class);
            intent.putExtra("ARG_PAYROLL_TITLE", action.getLabel());
            break;
        case NAVIGATION:
            intent = new Intent(ctx, NavigationActivity.class);
            break;
        case HOS:
            intent = new Intent(ctx, HOSActivity.class);
            // Passes the caller's class name so the HOS screen can tell which activity opened it.
            intent.putExtra("ARG_CALLING_ACTIVITY", ctx.getClass().getName());
            break;
        default:
            break;
		}
        return intent;
    }
}
