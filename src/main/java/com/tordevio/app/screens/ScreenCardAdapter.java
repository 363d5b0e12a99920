/*
 * Turns Screen cards into list rows and picks the layout by card.type. An "action" card with a
 * typed action shows a label, an optional description and an arrow. A "static-text" card shows one
 * linkified text line. Any other card is logged, and its row shows none of the four views. Rows
 * are recycled through a ViewHolder kept in the row's tag, so every branch sets the visibility of
 * all four views, and the action and static-text branches also reset the height and colors that a
 * recycled row may carry over.
 */
package com.tordevio.app.screens;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.Application;
import com.tordevio.app.Presenter;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.forms.Screen.Card;
import com.tordevio.sdk.util.IConfig;

import java.util.List;

import javax.inject.Inject;

public class ScreenCardAdapter extends ArrayAdapter<Card> {
  /**
   * Filled from the application's object graph in the constructor. It supplies the log tag and the
   * key passed to linkify.
   */
  @Inject protected IConfig mConfig;

  /**
   * Takes an Activity so it can reach the Application's object graph; injection finishes before
   * any getView call uses mConfig.
   */
  public ScreenCardAdapter(Activity activity, List<Card> cards) {
    super(activity, R.layout.list_item_screen_action, cards);

    ((Application)activity.getApplication()).getObjectGraph().inject(this);
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;

    // A row is inflated and its views looked up only when there is no recycled view to reuse;
    // recycled rows get their holder back from the tag.
    if (convertView == null) {
      rowView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
          R.layout.list_item_screen_action, null);

      ViewHolder viewHolder = new ViewHolder();
      viewHolder.label = (TextView)rowView.findViewById(R.id.label_label);
      viewHolder.staticTextLabel = (TextView)rowView.findViewById(R.id.label_static_text_label);
      viewHolder.description = (TextView)rowView.findViewById(R.id.label_description);
      viewHolder.arrow = (ImageView)rowView.findViewById(R.id.icon_next);

      rowView.setTag(viewHolder);
    }

    ViewHolder holder = (ViewHolder)rowView.getTag();

    Card card = getItem(position);
    // An "action" card counts as an action only when it has an action with a non-null type. For
    // example, type "action" with a null action fails this test and the "static-text" test, so it
    // is logged with action.type "<n/a>" and shown empty.
    if (card.type.equals("action") && card.action != null && card.action.getType() != null) {
      Presenter.setOrHide(holder.label, card.action.getLabel());
      Presenter.setOrHide(holder.description, card.description);

      // Visibility is decided here, after setOrHide, so a whitespace-only description such as "  "
      // is hidden.
      if (card.description == null || card.description.trim().length() == 0) {
        holder.description.setVisibility(View.GONE);
      } else {
        holder.description.setVisibility(View.VISIBLE);
      }

      holder.arrow.setVisibility(View.VISIBLE);
      holder.label.setVisibility(View.VISIBLE);
      holder.staticTextLabel.setVisibility(View.GONE);

      // setMinimumHeight takes pixels, so 84 here and 12 below are raw pixel heights that do not
      // scale with screen density.
      rowView.setMinimumHeight(84);
      rowView.setBackgroundColor(getContext().getResources().getColor(android.R.color.background_light));
      holder.description.setTextColor(getContext().getResources().getColor(
          android.R.color.primary_text_light));
    } else if (card.type.equals("static-text")) {
      holder.arrow.setVisibility(View.GONE);
      holder.label.setVisibility(View.GONE);
      holder.description.setVisibility(View.GONE);

      holder.staticTextLabel.setVisibility(View.VISIBLE);
      Presenter.setOrHide(holder.staticTextLabel, card.description);

      rowView.setMinimumHeight(12);
      rowView.setBackgroundColor(getContext().getResources().getColor(
          R.color.background_screen_action_static_text));
      holder.staticTextLabel.setTextColor(getContext().getResources().getColor(
          R.color.foreground_screen_action_static_text));

      // Links in the static text are made clickable with the configured client key.
      new Presenter(rowView).linkify(R.id.label_static_text_label, mConfig.getClientKey());
    } else {
      // Unknown cards are logged with their type and action details and shown as a blank row
      // rather than dropped from the list.
      Log.w(mConfig.getTag(), "Encountered unknown screen card: " +
          "type=" + card.type + " action=" + card.action + " action.type=" +
          (card.action != null ? card.action.getType() : "<n/a>"));

      holder.arrow.setVisibility(View.GONE);
      holder.label.setVisibility(View.GONE);
      holder.description.setVisibility(View.GONE);
      holder.staticTextLabel.setVisibility(View.GONE);
    }

    return rowView;
  }

  /**
   * Keeps the four views found at inflation so rebinding a recycled row needs no new findViewById
   * calls.
   */
  protected static class ViewHolder {
    public TextView label;
    public TextView staticTextLabel;
    public TextView description;
    public ImageView arrow;
  }
}
