/*
 * Dagger 1 members-injection binding that fills the five injected fields of an existing TreeSync.
 * attach asks the Linker for one binding per dependency by key string, getDependencies reports
 * those bindings so the graph can link them first, and injectMembers copies each binding's current
 * value into the matching field. attach must run before injectMembers, because the binding fields
 * stay null until then.
 */
package com.tordevio.sdk.messaging.forms.internal;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<TreeSync>} implementation which satisfies
 * Dagger's infrastructure requirements including: - Injecting the members of
 * TreeSync - Implementing Provider<TreeSync> so that other bindings may
 * depend on this binding.
 *
 */
public final class TreeSync$$InjectAdapter  extends Binding<TreeSync>
  implements MembersInjector<TreeSync> {
 private Binding<SessionManager>  mSessionManager;
 private Binding<IConfig>  mConfig;
 private Binding<EventBus>  mEventBus;
 private Binding<RequestQueue>  mRequestQueue;
 private Binding<DaoSession>  mSession;

 public TreeSync$$InjectAdapter() {
  // The provide key is null and only a "members/" key is given, so this adapter cannot construct a
  // TreeSync; it only injects into an instance that already exists, such as the one TreeSync's
  // constructor passes to og.inject(this).
  super(null, "members/com.tordevio.sdk.messaging.forms.internal.TreeSync",
    false, TreeSync.class);
 }

 @SuppressWarnings("unchecked")
 @Override public void attach(Linker linker) {
  mSessionManager = (Binding<SessionManager>) linker.requestBinding(
    "com.tordevio.sdk.auth.SessionManager", TreeSync.class,
    getClass().getClassLoader());
  mConfig = (Binding<IConfig>) linker.requestBinding(
    "com.tordevio.sdk.util.IConfig", TreeSync.class,
    getClass().getClassLoader());
  mEventBus = (Binding<EventBus>) linker.requestBinding(
    "de.greenrobot.event.EventBus", TreeSync.class,
    getClass().getClassLoader());
  mRequestQueue = (Binding<RequestQueue>) linker.requestBinding(
    "com.android.volley.RequestQueue", TreeSync.class,
    getClass().getClassLoader());
  // The key carries the Named qualifier, so only a DaoSession bound under "messaging-session"
  // satisfies it, matching the annotation on TreeSync.mSession.
  mSession = (Binding<DaoSession>) linker.requestBinding(
    "@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession",
    TreeSync.class,
    getClass().getClassLoader());
 }

 @Override public void getDependencies(Set<Binding<?>> getBindings,
   Set<Binding<?>> injectMembersBindings) {
  // All five go into the members-injection set and none into the get set, since nothing is
  // supplied through a constructor.
  injectMembersBindings.add(mSessionManager);
  injectMembersBindings.add(mConfig);
  injectMembersBindings.add(mEventBus);
  injectMembersBindings.add(mRequestQueue);
  injectMembersBindings.add(mSession);
 }

 /**
  * Writes the protected fields directly, which compiles because the adapter sits in TreeSync's
  * package.
  */
 @Override public void injectMembers(TreeSync object) {
  object.mSessionManager = mSessionManager.get();
  object.mConfig = mConfig.get();
  object.mEventBus = mEventBus.get();
  object.mRequestQueue = mRequestQueue.get();
  object.mSession = mSession.get();
 }
}
