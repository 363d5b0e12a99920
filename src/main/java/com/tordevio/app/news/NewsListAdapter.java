/*
 * Renders news items for the list screen and picks one of two row layouts per item, depending on
 * whether the item has a thumbnail URL. getItemViewType decides the layout. getView inflates or
 * reuses a row, then passes the filling of that row to NewsItemViewHelper.bind, with the client
 * key and feed slug given at construction.
 */
package com.tordevio.app.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tordevio.app.R;
import com.tordevio.app.news.NewsItemViewHelper.Display;
import com.tordevio.app.news.NewsItemViewHelper.ViewHolder;
import com.tordevio.sdk.messaging.forms.NewsItem;

import java.util.List;

public class NewsListAdapter extends ArrayAdapter<NewsItem> {
	
	static final int NEWS_ITEM_WITH_VIDEO = 1;
	static final int NEWS_ITEM_WITHOUT_VIDEO = 2;
	
	protected List<NewsItem> mNewsItems;
	protected String mClientKey; 
	protected String mNewsFeedSlug;
	
	public NewsListAdapter(Context context, String clientKey, List<NewsItem> newsItems, String newsFeedSlug) {
		super(context, R.layout.list_item_news, newsItems);
		mNewsItems = newsItems;
		mClientKey = clientKey;
		mNewsFeedSlug = newsFeedSlug;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsItem newsItem = mNewsItems.get(position);
		View view = convertView;
		
		boolean hasVideo = getItemViewType(position) == NEWS_ITEM_WITH_VIDEO;
		
		// A recycled row is reused only when its holder's hasVideo matches this item; otherwise a
		// row of the other layout is inflated fresh.
		if ( view == null || ((ViewHolder) view.getTag()).hasVideo != hasVideo ) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			
			if ( hasVideo ) {
				view = inflater.inflate(R.layout.list_item_news_video, null);
			} else {
				view = inflater.inflate(R.layout.list_item_news, null);				
			}
			
			ViewHolder viewHolder = NewsItemViewHelper.createViewHolder(view);
			view.setTag(viewHolder);
		}
		
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		
		NewsItemViewHelper.bind(getContext(), newsItem, viewHolder, mClientKey, mNewsFeedSlug, Display.LIST);
		
		return view;
	}	
	
	@Override
	public int getItemViewType(int position) {
		NewsItem newsItem = mNewsItems.get(position);
		// A URL made only of spaces trims to length 0, so such an item uses the plain layout.
		if ( newsItem.getThumbSizeUrl() != null && 
				newsItem.getThumbSizeUrl().trim().length() > 0 ) {
			return NEWS_ITEM_WITH_VIDEO;
		} else {
			return NEWS_ITEM_WITHOUT_VIDEO;
		}
	}
}
