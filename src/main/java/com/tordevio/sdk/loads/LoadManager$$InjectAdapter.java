/*
 * Gives Dagger members injection for LoadManager, filling five protected fields on an instance
 * that already exists. attach asks the linker for one binding per dependency, keyed by the
 * dependency's class name. getDependencies reports those bindings so the graph can link them.
 * injectMembers then copies each binding's current instance into the matching field. attach must
 * run before injectMembers, because the binding fields stay null until it does.
 */
package com.tordevio.sdk.loads;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

public final class LoadManager$$InjectAdapter extends Binding<LoadManager>
    implements MembersInjector<LoadManager> {
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;
  private Binding<ResourceManager> mResourceManager;

  /**
   * The provide key is null, so this binding only injects members into a LoadManager someone else
   * built; LoadManager's own constructor asks for that injection.
   */
  public LoadManager$$InjectAdapter() {
    super(null, "members/com.tordevio.sdk.loads.LoadManager", false, LoadManager.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", LoadManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", LoadManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", LoadManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadManager.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", LoadManager.class, getClass().getClassLoader());
  }

  /**
   * All five bindings go into injectMembersBindings and none into getBindings, because this
   * adapter only injects fields and never calls a constructor.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mResourceManager);
  }

  @Override public void injectMembers(LoadManager object) {
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
    object.mResourceManager = mResourceManager.get();
  }
}
