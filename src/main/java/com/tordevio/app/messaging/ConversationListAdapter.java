/*
 * Renders conversations as list rows, choosing one of two layouts depending on whether the
 * conversation is a user action, and copies the ListView's checked state onto each row. getView
 * reuses a recycled view only when its holder's type tag matches the layout needed. updateData
 * replaces the whole backing list with a single change notification.
 */
package com.tordevio.app.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.util.CheckableFrameLayout;

import java.util.List;

public class ConversationListAdapter extends ArrayAdapter<Conversation> {

	protected static String TAG_USER_ACTION = "TAG_USER_ACTION";
	protected static String TAG_MESSAGE = "TAG_MESSAGE";

	protected LayoutInflater mInflater;

	public ConversationListAdapter(final Context context, final List<Conversation> items) {
		// Resource id 0 because getView inflates its own layouts rather than using ArrayAdapter's
		// default row.
		super(context, 0, items);
		mInflater = LayoutInflater.from(context);
	}

	
	public void updateData(List<Conversation> conversations) {
		// Suppresses the notifications from clear and addAll so observers see a single change
		// rather than an empty list in between.
		this.setNotifyOnChange(false);
		clear();
		addAll(conversations);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view;
		final Conversation conversation = getItem(position);

		if (conversation == null) {
			view = getMessageView();
		} else {
			String type;
			if (conversation.isUserAction()) {
				type = TAG_USER_ACTION;
			} else {
				type = TAG_MESSAGE;
			}
			
			ConversationViewHelper.ViewHolder viewHolder;
			// A recycled row is reused only if it was built for the same type; otherwise a
			// user-action layout could be bound as a message.
			if (convertView == null || !((ConversationViewHelper.ViewHolder) convertView.getTag()).type.equals(type)) {
				view = getLayout(conversation);
				viewHolder = new ConversationViewHelper.ViewHolder(type, view);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ConversationViewHelper.ViewHolder) view.getTag();
			}
			ConversationViewHelper.bindConversation(getContext(), conversation , viewHolder);

			// Requires the parent to be a ListView and each layout's root to be a
			// CheckableFrameLayout. Each recycled row is rechecked from the list's state, so stale
			// checks don't carry over.
			ListView listView = (ListView) parent;
			CheckableFrameLayout checkableFrameLayout = (CheckableFrameLayout) view;
			checkableFrameLayout.setChecked(listView.isItemChecked(position));
		}

		return view;
	}
	
	protected View getLayout(final Conversation item) {
		return item.isUserAction() ? getUserActionView() : getMessageView();
	}
	
	protected View getUserActionView() {
		return mInflater.inflate(R.layout.list_item_transaction_user_action, null);
	}
	
	protected View getMessageView() {
		return mInflater.inflate(R.layout.list_item_transaction_message, null);
	}
}
