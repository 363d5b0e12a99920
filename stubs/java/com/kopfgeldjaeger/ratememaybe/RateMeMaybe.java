package com.kopfgeldjaeger.ratememaybe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stand-in for RateMeMaybe (com.kopfgeldjaeger.ratememaybe, not served): small and working, called
 * members only. Each run() counts one use; once enough uses and days have passed since the first
 * (or since "Not now") it asks the user to rate the app in the store. "Never" or rating stops it.
 */
public class RateMeMaybe {
    private static final String PREFS = "rate_me_maybe";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Activity mActivity;
    private final SharedPreferences mPrefs;
    private int mUsesBeforePrompt, mDaysBeforePrompt, mUsesBeforeReminder, mDaysBeforeReminder;
    private String mTitle = "Rate this app";
    private String mMessage = "If you like using this app, would you mind taking a moment to rate it?";
    private String mPositive = "Rate it";
    private String mNeutral = "Not now";
    private String mNegative = "Never";

    public RateMeMaybe(Activity activity) {
        mActivity = activity;
        mPrefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    public void setPromptMinimums(int usesBeforePrompt, int daysBeforePrompt, int usesBeforeReminder,
                                  int daysBeforeReminder) {
        mUsesBeforePrompt = usesBeforePrompt;
        mDaysBeforePrompt = daysBeforePrompt;
        mUsesBeforeReminder = usesBeforeReminder;
        mDaysBeforeReminder = daysBeforeReminder;
    }

    public void setDialogTitle(String title) {
        mTitle = title;
    }

    public void setDialogMessage(String message) {
        mMessage = message;
    }

    public void setPositiveBtn(String label) {
        mPositive = label;
    }

    public void setNegativeBtn(String label) {
        mNegative = label;
    }

    public void run() {
        if (mPrefs.getBoolean("done", false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long since = mPrefs.getLong("since", 0);
        if (since == 0) {
            since = now;
        }
        int uses = mPrefs.getInt("uses", 0) + 1;
        mPrefs.edit().putLong("since", since).putInt("uses", uses).apply();

        boolean reminding = mPrefs.getBoolean("reminding", false);
        int minUses = reminding ? mUsesBeforeReminder : mUsesBeforePrompt;
        int minDays = reminding ? mDaysBeforeReminder : mDaysBeforePrompt;
        if (uses >= minUses && now - since >= minDays * DAY_MS) {
            showDialog();
        }
    }

    private void showDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putBoolean("done", true).apply();
                        Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                        try {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } catch (ActivityNotFoundException e) {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
                        }
                    }
                })
                .setNeutralButton(mNeutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putBoolean("reminding", true).putInt("uses", 0)
                                .putLong("since", System.currentTimeMillis()).apply();
                    }
                })
                .setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putBoolean("done", true).apply();
                    }
                })
                .show();
    }
}
