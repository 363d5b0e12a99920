/*
 * Dagger members-injection binding for DriverStatusManager; the null provider key means the graph
 * cannot create instances and can only fill existing ones. attach resolves the SessionManager,
 * RequestQueue, IConfig and EventBus bindings. getDependencies reports all four for graph
 * validation, and injectMembers copies one instance from each into the matching field.
 * DriverStatusManager calls this through the object graph in its own constructor, so these fields
 * are set before it reads mConfig.
 */
package com.tordevio.app.inmotion;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

public final class DriverStatusManager$$InjectAdapter extends Binding<DriverStatusManager> implements MembersInjector<DriverStatusManager> {
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;

  public DriverStatusManager$$InjectAdapter() {
    super(null, "members/com.tordevio.app.inmotion.DriverStatusManager", NOT_SINGLETON, DriverStatusManager.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>)linker.requestBinding("com.tordevio.sdk.auth.SessionManager", DriverStatusManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>)linker.requestBinding("com.android.volley.RequestQueue", DriverStatusManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", DriverStatusManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", DriverStatusManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
  }

  @Override public void injectMembers(DriverStatusManager object) {
    // Each get call goes to the bound provider, so whether the four dependencies are shared
    // depends on their own bindings, not on this adapter.
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
  }

}
