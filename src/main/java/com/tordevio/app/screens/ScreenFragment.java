/*
 * Lists the cards and forwards clicks on cards that carry an action to the host activity through
 * OnFragmentInteractionListener; it also stores a title that the activity reads back. The instance
 * is retained, so mTitle and mCards survive activity recreation. setCards replaces the adapter
 * with a new ScreenCardAdapter and keeps the view on the same card: it saves the first visible
 * card before the swap and finds that card again afterwards.
 */
package com.tordevio.app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tordevio.sdk.messaging.forms.Screen.Card;
import com.tordevio.sdk.util.Action;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import java.util.List;

public class ScreenFragment extends InjectingListFragment {

  public interface OnFragmentInteractionListener {
    public void onActionClick(Action action);
  }

  protected List<Card> mCards;
  protected Card mLastFirstVisibleCard;
  protected String mTitle;

  /**
   * Null between onDetach and the next onAttach; onListItemClick checks for null so clicks in that
   * window are dropped.
   */
  private OnFragmentInteractionListener mListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRetainInstance(true);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The host activity must implement the listener; otherwise the cast failure is rethrown with
      // the activity's name in the message.
      mListener = (OnFragmentInteractionListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    // The cast relies on the adapter having been set by setCards; cards without an action do not
    // trigger a callback.
    Card card = ((ScreenCardAdapter) getListAdapter()).getItem(position);
    if (null != mListener && card.action != null) {
      mListener.onActionClick(card.action);
    }
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setCards(List<Card> cards) {
    saveScrollPosition();
    mCards = cards;
    setListAdapter(new ScreenCardAdapter(getActivity(), cards));
    restoreScrollPosition();
  }

  public void setMessage(String message) {
    setEmptyText(message);
  }

  /**
   * Records the card at the first visible position only when the current adapter holds at least
   * one item. With an empty list, the previously saved card is kept.
   */
  public void saveScrollPosition() {
    if (getListView().getAdapter() != null) {
      int index = getListView().getFirstVisiblePosition();
      if (getListView().getAdapter().getCount() > 0) {
        mLastFirstVisibleCard = (Card) getListView().getAdapter().getItem(index);
      }
    }
  }

  public void restoreScrollPosition() {
    if (mLastFirstVisibleCard != null) {
      // ArrayAdapter.getPosition looks the saved card up by equals, so the scroll is restored only
      // if the new list holds an equal card; -1 means no match and no scroll.
      int index = ((ScreenCardAdapter) getListAdapter()).getPosition(mLastFirstVisibleCard);
      if (index != -1) {
        // The child index is relative to the first visible row: for card index 5 with row 3 first
        // visible, child 2 is read. A null child falls back to a top offset of 0.
        View v = getListView().getChildAt(index - getListView().getFirstVisiblePosition());
        int top = (v == null) ? 0 : v.getTop();
        getListView().setSelectionFromTop(index, top);
      }
    }
  }
}
