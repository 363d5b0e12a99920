/*
 * Injects five shared dependencies into a PayrollManager's fields through Dagger's linking steps.
 * The calls must come in order. attach asks the Linker for one binding per field type, keyed by
 * fully qualified class name. getDependencies reports those bindings as members-injection
 * dependencies so the graph can link them. injectMembers then copies each binding's current value
 * into the matching protected field.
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

/**
 * A binding for {@link com.tordevio.sdk.loads.PayrollManager}'s members.
 */
public final class PayrollManager$$InjectAdapter extends Binding<PayrollManager> implements MembersInjector<PayrollManager> {

  public PayrollManager$$InjectAdapter() {
    // The null provides key and the "members/" key mean this binding only fills fields of an
    // existing instance and never constructs one. NOT_SINGLETON means it holds no cached instance.
    super(null, "members/com.tordevio.sdk.loads.PayrollManager", NOT_SINGLETON, PayrollManager.class);
  }

  /**
   * These stay null until attach runs, so injectMembers called earlier would throw a
   * NullPointerException on the first get().
   */
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;
  private Binding<ResourceManager> mResourceManager;

  /**
   * Requests a binding for each injected field.
   */
  @Override
  public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", PayrollManager.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", PayrollManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", PayrollManager.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PayrollManager.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", PayrollManager.class, getClass().getClassLoader());
  }

  /**
   * Adds the field bindings to the members-injection dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mResourceManager);
  }

  /**
   * Performs field injection on the supplied instance.
   */
  @Override
  public void injectMembers(PayrollManager object) {
    // get() is called again on every injection, so whether two managers share an instance depends
    // on how each bound type is scoped, not on this adapter.
    object.mSessionManager = mSessionManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
    object.mResourceManager = mResourceManager.get();
  }

}
