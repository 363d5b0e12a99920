package com.tordevio.sdk.auth;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A {@code javax.inject.Provider} implementation for com.tordevio.sdk.auth.AppConfigManager.
 * Dagger uses this to inject objects into fields.
 */
public final class AppConfigManager$$InjectAdapter extends Binding<AppConfigManager>
    implements MembersInjector<AppConfigManager> {
  private Binding<RequestQueue> mRequestQueue;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;

  /**
   * Only a members key is given, so this binding fills the fields of an existing AppConfigManager
   * and never constructs one. false marks it as not a singleton.
   */
  public AppConfigManager$$InjectAdapter() {
    super(null, "members/com.tordevio.sdk.auth.AppConfigManager", false, AppConfigManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The keys are the fully qualified type names of the @Inject fields in AppConfigManager. If a
    // field's type changes, its key here must change too.
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", AppConfigManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", AppConfigManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", AppConfigManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve dependencies to this Binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go in the members set because they are injected fields, not constructor arguments.
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
  }

  /**
   * Injects any member fields on the given object.
   */
  @Override
  public void injectMembers(AppConfigManager object) {
    // Direct assignment works only because the fields are protected and this adapter is in the
    // same package.
    object.mRequestQueue = mRequestQueue.get();
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
  }

}
