/*
 * Fills one conversation-list row from a Conversation, using its first and last transactions. A
 * ViewHolder looks up the row's child views once. It also records the excerpt's starting ellipsize
 * and fading-edge settings, so bindConversation can move a recycled row between the monospace
 * scrolling style and the layout's own defaults. bindConversation then sets the excerpt text and
 * style, unread bolding, contact, reply icon, date or status label, title and text colors. Title
 * and reply icon are always null-checked, while the excerpt is checked only before its color is
 * set.
 */
package com.tordevio.app.messaging;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordevio.app.DatePresenter;
import com.tordevio.app.R;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.Tx;

public class ConversationViewHelper {
	/**
	 * Holds the child views of one row. A view is null when the layout has no child with that id.
	 */
	public static class ViewHolder {
		
    	public String type;
		public TextView excerpt;
		/**
		 * Read at construction, before any binding changes it, so bindConversation can put it back
		 * for forms that are not fixed-width.
		 */
		public TextUtils.TruncateAt excerptEllipsize;
		public boolean excerptFadingEdge;
    	public ImageView replyIcon;
		public TextView sentDate;
		public TextView contact;
		public TextView title;
		public View messageCard;
		public View container;
		
		public ViewHolder(String type, View view) {
			this(type, view, null);
		}
		
		public ViewHolder(View view, View container) {
			this(null, view, container);
		}
		
		/**
		 * Every lookup runs on the given view, so optional children such as title or reply icon
		 * stay null when absent.
		 */
		public ViewHolder(String type, View view, View container) {
			this.type = type;
			this.excerpt = (TextView) view.findViewById(R.id.label_excerpt);
			this.excerptEllipsize = excerpt != null ? excerpt.getEllipsize() : null;
			this.excerptFadingEdge = excerpt != null && excerpt.isHorizontalFadingEdgeEnabled();
	    	this.messageCard = view.findViewById(R.id.layout_message_card);
	    	// Support inclusions where the container is the card
	    	if(this.messageCard == null && 
	    			(view.getId() == R.id.layout_message_1 || 
	    					view.getId() == R.id.layout_message_2 || 
	    					view.getId() == R.id.layout_message_3)) {
	    		// When no card child is found and the view itself is one of the three message
	    		// layouts, the view is treated as the card.
	    		this.messageCard = view;
	    	}
			this.sentDate = (TextView) view.findViewById(R.id.label_sent_date);
			this.title = (TextView) view.findViewById(R.id.label_title);
			this.contact = (TextView) view.findViewById(R.id.label_contact);
			this.replyIcon = (ImageView) view.findViewById(R.id.icon_reply);
			this.container = container;
		}
    }

	/**
	 * The excerpt, bolding and contact block runs only when the conversation is not a user action,
	 * while the reply icon, date, title and colors are set for every item. The order of steps
	 * matters: the deleting label is set after the sending label or date, so it replaces them.
	 */
	public static void bindConversation(Context context, Conversation item, ViewHolder holder) {
		Tx firstTx = item.getFirstTransaction();

        Tx lastTx = item.getLastTransaction();

		if(!item.isUserAction()) {
		    if (lastTx != null && lastTx.getFormVersion().isSupported()) {
		        holder.excerpt.setText(lastTx.toString(context));
		    } else {
		        holder.excerpt.setText(context.getResources().getString(R.string.message_unsupported_form_version_short));
		    }


            // Fixed-width chat gets monospace with horizontal scrolling and a marquee. The else
            // branch puts back the ViewHolder's saved ellipsize and fading edge, because a
            // recycled row may still carry the marquee settings.
            if (lastTx != null && lastTx.getFormVersion().isFixedWidthChat()) {

                holder.excerpt.setTypeface(Typeface.MONOSPACE);
                holder.excerpt.setHorizontallyScrolling(true);
                holder.excerpt.setHorizontalFadingEdgeEnabled(true);
                holder.excerpt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            } else {
                holder.excerpt.setTypeface(Typeface.DEFAULT);
                holder.excerpt.setHorizontallyScrolling(false);
                holder.excerpt.setHorizontalFadingEdgeEnabled(holder.excerptFadingEdge);
                holder.excerpt.setEllipsize(holder.excerptEllipsize);

            }

			if(item.hasUnreadTransactions()) {
                // Passing the current typeface keeps the monospace or default family chosen above
                // and changes only the style. The other labels pass null, which gives them the
                // default family with that style.
                holder.excerpt.setTypeface(holder.excerpt.getTypeface(), Typeface.BOLD);
				holder.sentDate.setTypeface(null, Typeface.BOLD);
				holder.contact.setTypeface(null, Typeface.BOLD);
				if (holder.title != null) {
                    holder.title.setTypeface(null, Typeface.BOLD);
				}
			} else {
                holder.excerpt.setTypeface(holder.excerpt.getTypeface(), Typeface.NORMAL);
				holder.sentDate.setTypeface(null, Typeface.NORMAL);
				holder.contact.setTypeface(null, Typeface.NORMAL);
				if (holder.title != null) {
                    holder.title.setTypeface(null, Typeface.NORMAL);
				}
			}

			// The contact name comes from the first transaction. The view is hidden, not blanked,
			// when there is no contact.
			if (firstTx != null && firstTx.getContact() != null) {
				holder.contact.setText(firstTx.getContact().getName());
				holder.contact.setVisibility(View.VISIBLE);
			} else {
				holder.contact.setVisibility(View.GONE);
			}
		}
		
		if(holder.replyIcon != null) {
			if(item.hasReplies()) {
				holder.replyIcon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space in the layout, unlike GONE.
				holder.replyIcon.setVisibility(View.INVISIBLE);
			}
		}

		if(lastTx != null && lastTx.isSending()) {
			holder.sentDate.setText(context.getResources().getString(R.string.label_sending));
		} else {
			// DatePresenter receives both a date pattern and a time pattern and chooses between
			// them for the last transaction time.
			holder.sentDate.setText(DatePresenter.formatDateAsTimeOrDate("MMM d", "h:mm aa", item.getLastTransactionAt()));
		}
		
		int excerptColor = context.getResources().getColor(android.R.color.primary_text_light);
        int fadedColor = context.getResources().getColor(R.color.message_text_faded);
		// A deleting last transaction fades the excerpt and overwrites whatever date or sending
		// label was just set.
		if(lastTx != null && lastTx.isDeleting()) {
			excerptColor = fadedColor;
			holder.sentDate.setText(context.getResources().getString(R.string.label_deleting));
		}
		
		if(holder.title != null) {
			// Boxed because getHideName can yield null, and null counts as not hidden.
			Boolean hideFormName = false;
			if (firstTx != null) {
				hideFormName = firstTx.getFormVersion().getHideName();
			}
			// Reads as (hidden && true) || no first transaction, so the title is empty in either
			// case.
			if(hideFormName != null && hideFormName || firstTx == null) {
				holder.title.setText("");
			} else {
				holder.title.setText(firstTx.getFormVersion().getName());
			}
			holder.title.setTextColor(fadedColor);
		}
		
		if (holder.excerpt != null) {
			holder.excerpt.setTextColor(excerptColor);
		}
		holder.sentDate.setTextColor(fadedColor);
	}
}
