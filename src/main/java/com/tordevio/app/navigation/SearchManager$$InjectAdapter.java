/*
 * Fills the two injected fields of SearchManager through Dagger's linker. attach looks up the
 * EventBus and RequestQueue bindings, getDependencies reports both as member-injection
 * dependencies, and injectMembers copies each binding's instance into the target. attach must run
 * before injectMembers, because both binding fields stay null until it does.
 */
package com.tordevio.app.navigation;

import com.android.volley.RequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

public final class SearchManager$$InjectAdapter extends Binding<SearchManager> implements MembersInjector<SearchManager> {
  private Binding<EventBus> mEventBus;
  private Binding<RequestQueue> mRequestQueue;

  public SearchManager$$InjectAdapter() {
    // A null provide key together with a members key makes this binding inject members only, and
    // the false flag marks it as not a singleton.
    super(null, "members/com.tordevio.app.navigation.SearchManager", false, com.tordevio.app.navigation.SearchManager.class);
  }

  @Override public void attach(Linker linker) {
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", com.tordevio.app.navigation.SearchManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>)linker.requestBinding("com.android.volley.RequestQueue", com.tordevio.app.navigation.SearchManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mRequestQueue);
  }

  /**
   * The target fields are protected, so they are written directly, which requires this adapter to
   * sit in SearchManager's package.
   */
  @Override public void injectMembers(com.tordevio.app.navigation.SearchManager object) {
    object.mEventBus = mEventBus.get();
    object.mRequestQueue = mRequestQueue.get();
  }
}
