package com.tordevio.app.loads;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.WeatherManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link StopListFragment}'s members.
 */
public final class StopListFragment$$InjectAdapter extends Binding<StopListFragment> implements Provider<StopListFragment>, MembersInjector<StopListFragment> {
  private Binding<LoadManager> mLoadManager;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<WeatherManager> mWeatherManager;
  private Binding<InjectingFragment> supertype;

  /**
   * Creates a binding for {@link StopListFragment} injections. Do not
   * invoke this constructor directly.
   */
  public StopListFragment$$InjectAdapter() {
    // NOT_SINGLETON makes every get() build a new fragment. The "members/" key serves field
    // injection into existing instances.
    super("com.tordevio.app.loads.StopListFragment", "members/com.tordevio.app.loads.StopListFragment", NOT_SINGLETON, StopListFragment.class);
  }

  /**
   * Links this binding's dependencies with the binding objects representing them.
   *
   * @param linker used to create bindings for each @Inject field.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", StopListFragment.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", StopListFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", StopListFragment.class, getClass().getClassLoader());
    mWeatherManager = (Binding<WeatherManager>) linker.requestBinding("com.tordevio.sdk.loads.WeatherManager", StopListFragment.class, getClass().getClassLoader());
    // The superclass binding is marked as a library binding that need not have injections of its
    // own.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", StopListFragment.class, getClass().getClassLoader(), /* mustHaveInjections */ false, /* library */ true);
  }

  /**
   * Adds this binding's dependencies to the given sets.
   *
   * @param getBindings the set of dependency bindings that work to inject values
   *      into instances.
   * @param injectMembersBindings the set of dependency bindings that inject
   *      values into fields of instances; contributions are made to this collection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mWeatherManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects dependencies into the fields of {@code object}.
   *
   * @param object any object whose type matches this binding.
   */
  @Override
  public void injectMembers(StopListFragment object) {
    // Own fields are set first, then InjectingFragment's members are injected by the supertype
    // binding.
    object.mLoadManager = mLoadManager.get();
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    object.mWeatherManager = mWeatherManager.get();
    supertype.injectMembers(object);
  }

  /**
   * Returns a new instance of {@code StopListFragment} with its
   * dependencies injected.
   *
   * @return a new instance of StopListFragment.
   */
  @Override
  public StopListFragment get() {
    // Uses the public no-argument constructor, so no arguments bundle is set and mLoad stays null
    // until arguments are added.
    StopListFragment result = new StopListFragment();
    injectMembers(result);
    return result;
  }
}
