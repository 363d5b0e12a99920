package com.tordevio.app;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Links a message text the way Presenter.linkify links a text view: e-mail addresses, web URLs
 * (given an http scheme when they have none) and phone numbers. URLs matching the internal URL
 * regex get the "tordevio-portal" scheme, so they open in the app's own browser.
 */
public class Linkifier {
    protected static final String PORTAL_SCHEME = "tordevio-portal://";
    protected static final Pattern PHONE_NUMBER = Pattern.compile("\\d\\d\\d-\\d\\d\\d-\\d\\d\\d\\d"
            + "|\\(\\d\\d\\d\\)[ -]?\\d\\d\\d-\\d\\d\\d\\d"
            + "|\\d{10}"
            + "|\\d\\d\\d/\\d\\d\\d-\\d\\d\\d\\d"
            + "|\\d-\\d\\d\\d-\\d\\d\\d-\\d\\d\\d\\d");

    /**
     * A null text gives an empty result; a null regex links every URL as external.
     */
    public static Spannable linkify(String text, String clientKey, String internalUrlRegex) {
        Spannable spannable = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(spannable, Linkify.EMAIL_ADDRESSES);

        Pattern linkMatcher = Pattern.compile(Patterns.WEB_URL.toString(), Pattern.CASE_INSENSITIVE);
        Linkify.TransformFilter external = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                String lower = url.toLowerCase();
                if (lower.startsWith("http://") || lower.startsWith("https://")) {
                    return lower.substring(0, lower.indexOf(':')) + url.substring(url.indexOf(':'));
                }
                return "http://" + url;
            }
        };

        if (internalUrlRegex != null) {
            final Pattern internal = Pattern.compile(internalUrlRegex);
            final Linkify.MatchFilter internalFilter = new Linkify.MatchFilter() {
                @Override
                public boolean acceptMatch(CharSequence s, int start, int end) {
                    return internal.matcher(s.subSequence(start, end)).find();
                }
            };
            Linkify.addLinks(spannable, linkMatcher, PORTAL_SCHEME, internalFilter, new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher match, String url) {
                    return match.group(2) + "/" + match.group(3) + match.group(4);
                }
            });
            Linkify.addLinks(spannable, linkMatcher, "", new Linkify.MatchFilter() {
                @Override
                public boolean acceptMatch(CharSequence s, int start, int end) {
                    return !internalFilter.acceptMatch(s, start, end);
                }
            }, external);
        } else {
            Linkify.addLinks(spannable, linkMatcher, "", null, external);
        }

        Linkify.addLinks(spannable, PHONE_NUMBER, "tel:");
        return spannable;
    }
}
