/*
 * Dagger 1 binding that builds StopFragment objects and fills their injected fields. attach asks
 * the Linker for one binding per injected field, plus the members binding of InjectingFragment.
 * getDependencies reports all of them as field-injection dependencies. injectMembers copies each
 * binding's value into the matching fragment field and then passes the object to the supertype
 * binding. attach must run before get or injectMembers, because the binding fields stay null until
 * then.
 */
package com.tordevio.app.loads;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.WeatherManager;
import com.tordevio.sdk.messaging.ConversationManager;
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
 * Dagger binding that provides StopFragment instances and injects their fields.
 */
public final class StopFragment$$InjectAdapter extends Binding<StopFragment> implements Provider<StopFragment>, MembersInjector<StopFragment> {
  private Binding<LoadManager> mLoadManager;
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<ResourceManager> mResourceManager;
  private Binding<EventBus> mEventBus;
  private Binding<WeatherManager> mWeatherManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<SessionManager> mSessiongManager;
  /**
   * This is the members binding of InjectingFragment, so fields declared in the superclass are
   * injected as well.
   */
  private Binding<InjectingFragment> supertype;

  /**
   * The first key is the provision key and the second the members-injection key. false marks the
   * binding as not a singleton, so each get call builds a new fragment.
   */
  public StopFragment$$InjectAdapter() {
    super("com.tordevio.app.loads.StopFragment", "members/com.tordevio.app.loads.StopFragment", false, StopFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", StopFragment.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", StopFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", StopFragment.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", StopFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", StopFragment.class, getClass().getClassLoader());
    mWeatherManager = (Binding<WeatherManager>) linker.requestBinding("com.tordevio.sdk.loads.WeatherManager", StopFragment.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", StopFragment.class, getClass().getClassLoader());
    mSessiongManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", StopFragment.class, getClass().getClassLoader());
    // Requests the members-only key of the superclass, which injects fields without constructing
    // an InjectingFragment itself.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", StopFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally collect dependencies for direct and complete
   * injections. Returns dependencies in the provided sets.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All of these go into the members set because they feed field injection only. The no-argument
    // constructor needs nothing, so getBindings is left untouched.
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mResourceManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mWeatherManager);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mSessiongManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a new instance of the Fragment with its fields injected.
   */
  @Override
  public StopFragment get() {
    // The fragment is built without an arguments Bundle. StopFragment.create is the path that sets
    // the stop label, stop number and load id that onCreate reads.
    StopFragment result = new StopFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Inject fields in the provided instance of the Fragment.
   */
  @Override
  public void injectMembers(StopFragment object) {
    // The fields declared on StopFragment are set first. The supertype binding then fills the
    // InjectingFragment fields on the same object.
    object.mLoadManager = mLoadManager.get();
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    object.mResourceManager = mResourceManager.get();
    object.mEventBus = mEventBus.get();
    object.mWeatherManager = mWeatherManager.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mSessiongManager = mSessiongManager.get();
    supertype.injectMembers(object);
  }
}
