/*
 * Dagger members-injection binding for ScreenLoader. attach resolves the named DaoSession and
 * IConfig bindings, and getDependencies reports them for linking. injectMembers assigns both
 * values to the loader's fields.
 */
package com.tordevio.sdk.messaging.forms.loader;

import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code members/com.tordevio.sdk.messaging.forms.loader.ScreenLoader}
 */
public final class ScreenLoader$$InjectAdapter
  extends Binding<ScreenLoader>
  implements MembersInjector<ScreenLoader> {

  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;

  public ScreenLoader$$InjectAdapter() {
    // The null provider key limits this binding to injecting fields of an existing instance; false
    // marks it as not a singleton.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.ScreenLoader",
        false,
        ScreenLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key includes the "messaging-session" qualifier, so an unqualified DaoSession would not
    // satisfy it.
    mSession = (Binding<DaoSession>) linker
        .requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession",
            ScreenLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig",
        ScreenLoader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(ScreenLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
  }

}
