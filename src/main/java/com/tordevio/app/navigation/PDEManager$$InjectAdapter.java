/*
 * Fills PDEManager's RequestQueue and EventBus fields for Dagger's object graph. attach asks the
 * Linker for both bindings by fully qualified type name, and getDependencies reports them as
 * member-injection dependencies. injectMembers then copies their current values into the fields.
 * attach has to run before injectMembers, or the binding fields are still null.
 */
package com.tordevio.app.navigation;

import com.android.volley.RequestQueue;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A {@code Binding<PDEManager>} implementation which injects
 * the {@code @Inject} annotated fields in {@code PDEManager}.
 */
public final class PDEManager$$InjectAdapter extends Binding<PDEManager> implements MembersInjector<PDEManager> {
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;

  public PDEManager$$InjectAdapter() {
    // No provide key, a members key for PDEManager, and not a singleton.
    super(null, "members/com.tordevio.app.navigation.PDEManager", false, PDEManager.class);
  }

  @Override
  public void attach(Linker linker) {
    mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", PDEManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", PDEManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mEventBus);
  }

  @Override
  public void injectMembers(PDEManager object) {
    object.mRequestQueue = mRequestQueue.get();
    object.mEventBus = mEventBus.get();
  }
}
