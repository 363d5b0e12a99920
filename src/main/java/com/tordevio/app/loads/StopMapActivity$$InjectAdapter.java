/*
 * Lets Dagger create StopMapActivity and fill its injected fields. attach looks up the bindings
 * for the RequestQueue, the EventBus and the members of InjectingActionBarActivity.
 * getDependencies reports those three bindings so the graph can be checked. get builds a new
 * activity and hands it to injectMembers. attach must run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package com.tordevio.app.loads;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link StopMapActivity}'s members.
 */
public final class StopMapActivity$$InjectAdapter extends Binding<StopMapActivity> implements Provider<StopMapActivity>, MembersInjector<StopMapActivity> {
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;

  private Binding<InjectingActionBarActivity> supertype;

  public StopMapActivity$$InjectAdapter() {
    // Registers the binding under both the plain type key and the "members/" key. The false flag
    // marks it as not a singleton, so each get() builds a new activity.
    super("com.tordevio.app.loads.StopMapActivity", "members/com.tordevio.app.loads.StopMapActivity", false, StopMapActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mRequestQueue =
        (Binding<RequestQueue>) linker
            .requestBinding(
                "com.android.volley.RequestQueue",
                StopMapActivity.class,
                getClass().getClassLoader());
    mEventBus =
        (Binding<EventBus>) linker
            .requestBinding(
                "de.greenrobot.event.EventBus",
                StopMapActivity.class,
                getClass().getClassLoader());
    // Resolves the superclass's members-only binding, so fields declared in
    // InjectingActionBarActivity are filled as well.
    supertype =
        (Binding<InjectingActionBarActivity>) linker
            .requestBinding(
                "members/com.tordevio.sdk.util.inject.InjectingActionBarActivity",
                StopMapActivity.class,
                getClass().getClassLoader(),
                false, true);
  }

  /**
   * Used internally gather a complete list of the transitive dependencies
   * of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public StopMapActivity get() {
    StopMapActivity result = new StopMapActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(StopMapActivity object) {
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
    // This activity's own two fields are set first, then the superclass members are injected.
    supertype.injectMembers(object);
  }

}
