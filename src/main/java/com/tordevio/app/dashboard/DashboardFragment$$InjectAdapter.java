/*
 * Dagger 1 binding for DashboardFragment that works the same way: attach looks up bindings for
 * IConfig, EventBus and ResourceManager plus a members-only binding for InjectingFragment.
 * injectMembers copies one value from each binding into the fragment's fields, then hands the
 * object to the superclass binding. attach has to run before either get or injectMembers.
 */
package com.tordevio.app.dashboard;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.tordevio.app.dashboard.DashboardFragment}
 */
public final class DashboardFragment$$InjectAdapter extends Binding<DashboardFragment> implements Provider<DashboardFragment>, MembersInjector<DashboardFragment> {
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<ResourceManager> mResourceManager;
  private Binding<InjectingFragment> supertype;

  public DashboardFragment$$InjectAdapter() {
    // Non-singleton: every get() constructs a fresh fragment with the no-argument constructor.
    super("com.tordevio.app.dashboard.DashboardFragment", "members/com.tordevio.app.dashboard.DashboardFragment", false, DashboardFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", DashboardFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", DashboardFragment.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", DashboardFragment.class, getClass().getClassLoader());
    // Members-only request for the superclass; the false, true flags let it have no injections of
    // its own and go unused.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", DashboardFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are members-injection dependencies only, since construction takes no arguments.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mResourceManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DashboardFragment get() {
    DashboardFragment result = new DashboardFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DashboardFragment object) {
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    object.mResourceManager = mResourceManager.get();
    // Inherited InjectingFragment fields are filled last, after this class's three fields.
    supertype.injectMembers(object);
  }

}
