/*
 * Supplies the two injected dependencies of an Entities instance through the Dagger 1 runtime.
 * attach resolves both bindings by key, getDependencies reports them so the graph can be
 * validated, and injectMembers copies their current values into the instance's fields. attach must
 * run before injectMembers, or the binding fields are still null.
 */
package com.tordevio.sdk.messaging.forms.internal;

import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class Entities$$InjectAdapter extends Binding<Entities> implements MembersInjector<Entities> {
  private Binding<IConfig> mConfig;
  private Binding<DaoSession> mSession;

  public Entities$$InjectAdapter() {
    // The key starts with "members/", there is no provides key, and the binding is not a
    // singleton, so this binding only fills fields and never constructs an Entities.
    super(null, "members/com.tordevio.sdk.messaging.forms.internal.Entities", NOT_SINGLETON, Entities.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", Entities.class, getClass().getClassLoader());
    // The key carries the @Named qualifier, so it resolves only the DaoSession bound as
    // "messaging-session" and matches the annotation on Entities.mSession.
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession", Entities.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mSession);
  }

  @Override
  public void injectMembers(Entities object) {
    object.mConfig = mConfig.get();
    object.mSession = mSession.get();
  }

}
