/*
 * Formats data values and writes them into views found by id under one root view, hiding a value
 * view and its label together when the value is null. The int-id methods look up each view under
 * mRootView, so they need a constructor that sets it; the static helpers take views directly and
 * need no root. The TimeWindow overloads format through the shared dateFormat field, which a
 * constructor can replace. linkify turns e-mail addresses, web URLs and phone numbers in a text
 * view into links, sending web URLs that match a regex from the stored identity's custom settings
 * to an internal scheme.
 */
package com.tordevio.app;

import android.text.util.Linkify;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.tordevio.sdk.loads.TimeWindow;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for a presenter of an element of data. It encapsulates all the formatting rules to display appropriately in
 * the view.
 * 
 * Presenter is constructed around a root view. Each method is a presentation operation: formatting, linking, etc. 
 * When overriding, sub-presenters can be created to handle areas of a layout, calling through to the parent
 * class as needed.
 *
 */
public class Presenter {
  protected static final boolean LINK_LOADS = false;
  
  /**
   * Abbreviated weekday, unpadded month/day and 24-hour time, used for both TimeWindow layouts;
   * SimpleDateFormat is not thread-safe, so one presenter's format should stay on one thread.
   */
  protected SimpleDateFormat dateFormat = new SimpleDateFormat("EEE M/d HH:mm");
  /**
   * Root for every int-id lookup; it stays null after the no-arg and date-format-only
   * constructors, so id-based calls throw until a subclass sets it.
   */
  protected View mRootView;
  
  /**
   * For subclasses that set mRootView themselves; dateFormat keeps its default pattern.
   */
  protected Presenter() {
    // Nothing to do
  }
  
  public Presenter(View rootView) {
    mRootView = rootView;
  }
  
  public Presenter(SimpleDateFormat dateFormat) {
    this.dateFormat = dateFormat;
  }
  
  public Presenter(View rootView, SimpleDateFormat dateFormat) {
    // Chains to the format constructor first, so the supplied format replaces the default before
    // the root view is stored.
    this(dateFormat);
    mRootView = rootView;
  }
  
  /**
   * An id that is not under the root gives null, and the static hide then throws on it.
   */
  public void hide(int viewResourceId) {
    hide(mRootView.findViewById(viewResourceId));
  }

  public void show(int viewResourceId) {
    show(mRootView.findViewById(viewResourceId));
  }
  
  /**
   * Returns true if the constant or label were hidden. If so, nothing else should be set.
   */
  public boolean hideIfNull(int constantResourceId, int labelResourceId, Object object) {
    // Both the value view and its label are hidden, so a missing value leaves no label behind; a
    // non-null object leaves visibility untouched, so a view hidden earlier stays hidden.
    boolean result = false;
    if(object == null) {
      hide(constantResourceId);
      hide(labelResourceId);
      result = true;
    }
    return result;
  }
  
  public void setOrHide(int constantResourceId, int labelResourceId, CharSequence val) {
    // Each setOrHide overload sends a non-null value to the matching setText overload, e.g.
    // Boolean true shows Yes; null hides both views and sets nothing.
    if (!hideIfNull(constantResourceId, labelResourceId, val)) {
      setText(constantResourceId, val);
    }
  }
  
  public void setOrHide(int constantResourceId, int labelResourceId, Boolean val) {
    // This guard matters for the boxed types: setText(int, Boolean) unboxes and setText(int,
    // TimeWindow) calls getFrom, and both would throw on null.
    if (!hideIfNull(constantResourceId, labelResourceId, val)) {
      setText(constantResourceId, val);
    }
  }
  
  public void setOrHide(int constantResourceId, int labelResourceId, Number val) {
    if (!hideIfNull(constantResourceId, labelResourceId, val)) {
      setText(constantResourceId, val);
    }
  }
  
  public void setOrHide(int constantResourceId, int labelResourceId, TimeWindow val) {
    if (!hideIfNull(constantResourceId, labelResourceId, val)) {
      setText(constantResourceId, val);
    }
  }
  
  public void setText(int viewResourceId, CharSequence text) {
    // The cast assumes the id names a TextView under the root; the assert only runs when
    // assertions are enabled, and otherwise a missing id surfaces as a NullPointerException on
    // setText.
    TextView view = (TextView) mRootView.findViewById(viewResourceId);
    assert view != null;
    view.setText(text);
  }
  
  public void setText(int viewResourceId, Number num) {
    // Uses the number's own toString, so a Double 2.50 shows as 2.5, with no locale grouping.
    setText(viewResourceId, num.toString());
  }
  
  public void setText(int viewResourceId, Boolean bool) {
    // Unboxes, so a null Boolean throws here; setOrHide checks for null first.
    setText(viewResourceId, bool ? "Yes" : "No");
  }
  
  public void setText(int viewResourceId, TimeWindow timeWindow) {
    // When getFrom() == getTo() holds, only one formatted time is shown; otherwise both ends are
    // joined with " - ".
    if(timeWindow.getFrom() == timeWindow.getTo()) {
      setText(viewResourceId, dateFormat.format(timeWindow.getFrom()));
    } else {
      setText(viewResourceId, dateFormat.format(timeWindow.getFrom()) + " - " + dateFormat.format(timeWindow.getTo()));
    }
  }
  
  /**
   * Set a text, substituting a format. This avoids having to load a string, format it and
   * then set it.
   */
  public void setFormatText(int viewResourceId, int formatStringId, Object... args) {
    // Loads the format string from the root view's context and fills it using String.format in the
    // default locale; for example, a format "%1$d stops" with arg 3 shows "3 stops".
    setText(viewResourceId, String.format(mRootView.getContext().getString(formatStringId), args));
  }
  
  public String formatNull(Object object, String replace) {
  	// Returns the object's toString when it is non-null and the replacement otherwise, e.g.
  	// formatNull(null, "n/a") gives "n/a" and formatNull(7, "n/a") gives "7"; the initial empty
  	// string is always overwritten.
  	String result = "";
  	if(object != null) {
  		result = object.toString();
  	} else {
  		result = replace;
  	}
  	return result;
  }

  public String formatNull(Object object) {
  	// Null becomes the empty string.
  	return formatNull(object, "");
  }

  // -------------------------------------------------
  // Static helper functions
  // -------------------------------------------------
  
  public static void hide(View view) {
    // GONE also removes the view from layout, so neighbouring views close up rather than leaving a
    // blank gap.
    view.setVisibility(View.GONE);
  }

  public static void show(View view) {
    view.setVisibility(View.VISIBLE);
  }
  
  /**
   * Returns true if the constant or label were hidden. If so, nothing else should be set.
   */
  public static boolean hideIfNull(View constantView, Object object) {
    // Single-view form for callers that already hold the view; there is no label to hide.
    boolean result = false;
    if(object == null) {
      hide(constantView);
      result = true;
    }
    return result;
  }
  
  public static void setOrHide(TextView view, CharSequence val) {
    if (!hideIfNull(view, val)) {
      // As with the id-based form, a non-null value does not make a previously hidden view visible
      // again.
      view.setText(val);
    }
  }
  
  // -------------------------------------------------
  // Link functions
  // -------------------------------------------------
  
  /**
   * Links e-mail addresses, web URLs and phone numbers in a text view. URLs matching the
   * identity's internal URL regex get the "tordevio-portal" scheme.
   */
  public void linkify(int view_id, String client_key) {
    View v = mRootView.findViewById(view_id);
    // A missing id gives null, which is not an instance of TextView, so it raises this same
    // exception.
    if (v instanceof TextView == false) {
      throw new UnsupportedOperationException("View must be a text view to linkify");
    }
    TextView view = (TextView) v;
    // E-mail links are added first; the pattern-based calls below add further spans to the same
    // text.
    Linkify.addLinks(view, Linkify.EMAIL_ADDRESSES);
    
    Pattern linkMatcher = Pattern.compile(Patterns.WEB_URL.toString(), Pattern.CASE_INSENSITIVE);
    // Used when no internal regex is configured, so every web-URL match gets linked.
    Linkify.MatchFilter acceptAllFilter = new Linkify.MatchFilter() {
      @Override
      public boolean acceptMatch(CharSequence s, int start, int end) {
        return true;
      }
    };
    Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
      @Override
      public String transformUrl(Matcher match, String url) {
        String[] schemes = { "http://", "https://" };
        boolean hasScheme = false;
        for (int i = 0; i < schemes.length; i++) {
          if (url.regionMatches(true, 0, schemes[i], 0, schemes[i].length())) {
            hasScheme = true;
            if (!url.regionMatches(false, 0, schemes[i], 0, schemes[i].length())) {
              url = schemes[i] + url.substring(schemes[i].length());
            }
            break;
          }
        }
        if (!hasScheme) {
          url = schemes[0] + url;
        }
        return url;
      }
    };

    // Custom settings come from the identity saved in Prefs; with no custom object or no
    // android_internal_url_regex key, all web URLs take the external path.
    JsonObject custom = Prefs.getIdentity(view.getContext()).getCustom();
    if (custom != null) {
      JsonElement jsonInternalUrlRegex = custom.get("android_internal_url_regex");
      if (jsonInternalUrlRegex != null) {
        // Compiled on every call and matched case-sensitively, unlike linkMatcher.
        final Pattern internalLinkMatcher = Pattern.compile(jsonInternalUrlRegex.getAsString());
        final Linkify.MatchFilter internalFilter = new Linkify.MatchFilter() {
          @Override
          public boolean acceptMatch(CharSequence s, int start, int end) {
            // find() runs on just the matched URL text, so the regex only has to match part of it;
            // a regex portal\. accepts any URL containing "portal.".
            return internalLinkMatcher.matcher(s.subSequence(start, end)).find();
          }
        };
        // Exact complement of internalFilter, so each web-URL match is linked by exactly one of
        // the two addLinks calls below.
        Linkify.MatchFilter externalFilter = new Linkify.MatchFilter() {
          @Override
          public boolean acceptMatch(CharSequence s, int start, int end) {
            return !internalFilter.acceptMatch(s, start, end);
          }
        };
        // Linkify prefixes the transformed text with the scheme given here unless the text already
        // starts with it.
        Linkify.addLinks(view, linkMatcher, "tordevio-portal://", internalFilter, new Linkify.TransformFilter() {
          /**
           * Builds the internal link from groups 2, 3 and 4 of the matched URL.
           */
          @Override
          public String transformUrl(final Matcher match, String url) {
            StringBuilder b = new StringBuilder(match.group(2));
            b.append("/");
            b.append(match.group(3));
            b.append(match.group(4));
            
            return b.toString();
          }
        });
        // External matches keep the normalised http/https URL, because the empty scheme argument
        // adds nothing.
        Linkify.addLinks(view, linkMatcher, "", externalFilter, transformFilter);
      } else {
        Linkify.addLinks(view, linkMatcher, "", acceptAllFilter, transformFilter);
      }
    } else {
      Linkify.addLinks(view, linkMatcher, "", acceptAllFilter, transformFilter);
    }
    
    // At each position the alternatives are tried left to right, so 123-456-7890 is taken by the
    // first form; none of the forms requires word boundaries around it.
    Pattern phoneNumberMatcher = Pattern.compile("\\d\\d\\d-\\d\\d\\d-\\d\\d\\d\\d" +  // 123-456-7890
        "|\\(\\d\\d\\d\\)[ -]?\\d\\d\\d-\\d\\d\\d\\d" + // (123) 456-7890
        "|\\d{10}" + // 1234567890, unformatted
        "|\\d\\d\\d/\\d\\d\\d-\\d\\d\\d\\d" + // 123/456-7890
        "|\\d-\\d\\d\\d-\\d\\d\\d-\\d\\d\\d\\d" // 1-234-567-8901
    );
    // Each match is prefixed with tel: to make a dialable link; with no filters, the number keeps
    // its separators.
    Linkify.addLinks(view, phoneNumberMatcher, "tel:");
  }
}
