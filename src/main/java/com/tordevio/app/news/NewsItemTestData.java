/*
 * Builds three sample NewsItem objects with fixed ids, titles, bodies and summaries, and creation
 * dates spread over the past days. A second method picks one of them by id. Each call builds fresh
 * objects, so callers may change them freely.
 */
package com.tordevio.app.news;

import com.tordevio.sdk.messaging.forms.NewsItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewsItemTestData {

    public static List<NewsItem> getTestData() {
        List<NewsItem> newsItems = new ArrayList<NewsItem>();
        Calendar yesterday = Calendar.getInstance();
        // Item 1 is dated one day before the current time, and item 3 (below) is five days back.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        NewsItem item = new NewsItem();
        item.setId(1L);
        item.setTitle("Truck Tipping Over");
        // The body mixes HTML tags with an email-like address. The details display passes bodies
        // through Html.fromHtml and linkify.
        item.setBody("Raw dashcam of a dangerous curve.<p/>Watch as the drive tries to reduce speed and <i>recover</i> despite the harrowing conditions.  Think PACE: tire (p)ressure, (a)rtifically flavored soda, no (c)ream soda, (e)ntropy.<p/>Let us add an email her for testing: tester@mail.example. How is that?");
        item.setSummary("Raw dashcam of a dangerous curve.  Watch as the drive tries to reduce speed and recover despite the harrowing conditions.");
        // Item 1 is the only one given thumbnail and video URLs.
        item.setThumbnailUrl("https://media-staging.example/81e9e04c-1883-44dc-9a9f-f68f38fc7f01/standard.mp4/thumbs-00001.png");
        item.setVideoUrl("https://media-staging.example/81e9e04c-1883-44dc-9a9f-f68f38fc7f01/hlsvideo.m3u8");
        item.setCreatedAt(yesterday.getTime());

        NewsItem item2 = new NewsItem();
        item2.setId(2L);
        item2.setTitle("YO DRIVERS");
        item2.setBody("This is a bit longer <b>version</b> of the message of the day.<p/>  I am wondering how a guy knows that there is a message of the day because he doesn't go to the main screen each day.<br/>Line break here. Let us add a url here for testing: http://www.google.com.  How is that?");
        item2.setSummary("This is a bit longer version of the message of the day.");
        item2.setCreatedAt(new Date());
        // Only item 2 has a read time, so in LIST and DASHBOARD it is drawn in the normal typeface
        // while items 1 and 3 are bold.
        item2.setReadAt(new Date());
        
        Calendar older = Calendar.getInstance();
        older.add(Calendar.DAY_OF_MONTH, -5);
        
        NewsItem item3 = new NewsItem();
        item3.setId(3L);
        item3.setTitle("10-4 Good Buddy");
        item3.setBody("This is a bit longer version of the message of the day.  I am wondering how a guy knows that there is a message of the day because he doesn't go to the main screen each day. Let us add a phone number here for testing: 555-010-0100.  How is that?");
        item3.setSummary("This is a bit longer version of the message of the day.");
        item3.setCreatedAt(older.getTime());
        
        newsItems.add(item);
        newsItems.add(item2);
        newsItems.add(item3);

        return newsItems;
    }

    /**
     * The id is 1-based: 1 returns the "Truck Tipping Over" item and 3 returns the last one. Any
     * value outside 1..3 throws IndexOutOfBoundsException.
     */
    public static NewsItem getTestData(int itemId) {
        List<NewsItem> items = getTestData();
        return items.get(itemId - 1);
    }

}
