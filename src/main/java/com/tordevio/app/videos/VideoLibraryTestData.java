/*
 * Builds in-memory sample video libraries once, when the class loads, and serves them by slug. The
 * static block fills sLibs with a "safety" library of three videos and an "empty" library with an
 * empty list. getTestData searches that shared list, while getEmptyLibrary builds a fresh empty
 * library on each call.
 */
package com.tordevio.app.videos;

import com.tordevio.sdk.messaging.forms.Video;
import com.tordevio.sdk.messaging.forms.VideoLibrary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class VideoLibraryTestData {

	private static List<VideoLibrary> sLibs = new ArrayList<VideoLibrary>();
	
	static {
		
		// -------- safety
		VideoLibrary vlib = new VideoLibrary();
		vlib.setName("Saftety");
		vlib.setDescription("This is a collection of safety related videos at your disposal for your leisure time perusal. We hope that you take a moment to thoroughly enjoy each and every one.");
		vlib.setCreatedAt(new Date());
		vlib.setHash("fake");
		vlib.setSlug("safety");
		
		// The three videos are created now, one day earlier and five days earlier, with progress
		// 0, .5 and 1; the third has no title.
		List<Video> videos = new ArrayList<Video>();
		
		// #1
		Video v = new Video();
		v.setId(111l);
		v.setTitle("Tipping Truck");
		v.setThumbnailUrl("https://media-staging.example/81e9e04c-1883-44dc-9a9f-f68f38fc7f01/standard.mp4/thumbs-00001.png");
		v.setVideoUrl("https://media-staging.example/81e9e04c-1883-44dc-9a9f-f68f38fc7f01/hlsvideo.m3u8");
		// UUIDs are random, so they change each time the class is loaded.
		v.setUuid(UUID.randomUUID().toString());
		v.setHash("fake");
		v.setCreatedAt(new Date());
		v.setVideoLibrary(vlib);
		v.setProgress(0f);
		videos.add(v);
		
		// #2
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		v = new Video();
		v.setId(222l);
		v.setUuid(UUID.randomUUID().toString());
		v.setTitle("A superb piece of custom craftwork for the world to behold.");
		v.setThumbnailUrl("https://media-staging.example/f2fdc703-7c38-4364-8672-51a8b3d58596/standard.mp4/thumbs-00002.png");
		v.setVideoUrl("https://media-staging.example/f2fdc703-7c38-4364-8672-51a8b3d58596/hlsvideo.m3u8");
		v.setHash("fake");
		v.setCreatedAt(yesterday.getTime());
		v.setVideoLibrary(vlib);
		v.setProgress(.5f);
		videos.add(v);
		
		// #3
		Calendar older = Calendar.getInstance();
		older.add(Calendar.DATE, -5);
		v = new Video();
		v.setId(333l);
		v.setUuid(UUID.randomUUID().toString());
		v.setThumbnailUrl("https://media-staging.example/4375c14b-2c19-4f5e-8014-ba954c78b5f8/standard.mp4/thumbs-00002.png");
		v.setVideoUrl("https://media-staging.example/4375c14b-2c19-4f5e-8014-ba954c78b5f8/hlsvideo.m3u8");
		v.setHash("fake");
		v.setCreatedAt(older.getTime());
		v.setVideoLibrary(vlib);
		v.setProgress(1f);
		videos.add(v);
		
		vlib.setVideosInTestEnv(videos);
		sLibs.add(vlib);

		// ----- empty
		vlib = new VideoLibrary();
		vlib.setName("Empty");
		vlib.setDescription("This is a collection of safety related videos at your disposal for your leisure time perusal. We hope that you take a moment to thoroughly enjoy each and every one.");
		vlib.setCreatedAt(new Date());
		vlib.setHash("fake");
		vlib.setSlug("empty");
		vlib.setVideosInTestEnv(new ArrayList<Video>());
		
		sLibs.add(vlib);
	}
	
	/**
	 * Returns the first library whose slug matches while ignoring case, or null when none does;
	 * for example "SAFETY" finds the safety library. The same shared instances are returned on
	 * every call, so a change made by one caller shows up for later callers. slug must not be
	 * null, since equalsIgnoreCase is called on it.
	 */
	public static VideoLibrary getTestData(String slug) {
		VideoLibrary vlib = null;
		for (VideoLibrary vl : sLibs) {
			if (slug.equalsIgnoreCase(vl.getSlug())) {
				vlib = vl;
				break;
			}
		}
		return vlib;
	}

	public static VideoLibrary getEmptyLibrary() {
		VideoLibrary vlib = new VideoLibrary();
		vlib.setName("Empty");
		vlib.setDescription("This is a collection of safety related videos at your disposal for your leisure time perusal. We hope that you take a moment to thoroughly enjoy each and every one.");
		vlib.setCreatedAt(new Date());
		vlib.setHash("fake");
		// This slug is not in sLibs, so getTestData never returns this library.
		vlib.setSlug("safety-videos");
		vlib.setVideosInTestEnv(new ArrayList<Video>());
		return vlib;
	}
}
