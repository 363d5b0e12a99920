/*
 * Wires GCMIntentService into a Dagger 1 object graph without reflection. attach looks up bindings
 * for the three injected fields and for the members of InjectingGCMBaseIntentService.
 * getDependencies reports those bindings so the graph can be checked, and get or injectMembers
 * fill a service instance from them. attach must run before get or injectMembers, because until
 * then the binding fields are null.
 */
package com.tordevio.sdk.push;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.push.inject.InjectingGCMBaseIntentService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class GCMIntentService$$InjectAdapter extends Binding<GCMIntentService> implements Provider<GCMIntentService>, MembersInjector<GCMIntentService> {
  private Binding<MessageSubscriptionManager> mMessageSubscriptionManager;
  private Binding<EventBus> mEventBus;
  private Binding<SessionManager> mSessionManager;
  private Binding<InjectingGCMBaseIntentService> supertype;

  /**
   * The two keys name this class for direct provision and for members-only injection. The false
   * argument marks the binding as not a singleton, so each get call builds a new service.
   */
  public GCMIntentService$$InjectAdapter() {
    super("com.tordevio.sdk.push.GCMIntentService", "members/com.tordevio.sdk.push.GCMIntentService", false, GCMIntentService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mMessageSubscriptionManager = (Binding<MessageSubscriptionManager>) linker.requestBinding("com.tordevio.sdk.push.MessageSubscriptionManager", GCMIntentService.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", GCMIntentService.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", GCMIntentService.class, getClass().getClassLoader());
    // The members/ key asks only for the superclass's field injection, not for a way to construct
    // it.
    supertype = (Binding<InjectingGCMBaseIntentService>) linker.requestBinding("members/com.tordevio.sdk.push.inject.InjectingGCMBaseIntentService", GCMIntentService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mMessageSubscriptionManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public GCMIntentService get() {
    GCMIntentService result = new GCMIntentService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GCMIntentService object) {
    object.mMessageSubscriptionManager = mMessageSubscriptionManager.get();
    object.mEventBus = mEventBus.get();
    object.mSessionManager = mSessionManager.get();
    // The service's own fields are set first and the superclass's members are injected last.
    supertype.injectMembers(object);
  }
}
