/*
 * Dagger members-injection binding for FormVersionsLoader. attach resolves the session and config
 * bindings through the Linker, and getDependencies reports them so the graph links them first.
 * injectMembers then copies their current values into the loader's fields.
 */
package com.tordevio.sdk.messaging.forms.loader;

import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code members/com.tordevio.sdk.messaging.forms.loader.FormVersionsLoader}
 */
public final class FormVersionsLoader$$InjectAdapter
  extends Binding<FormVersionsLoader>
  implements MembersInjector<FormVersionsLoader> {

  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;

  public FormVersionsLoader$$InjectAdapter() {
    // The provider key is null and the key starts with "members/", so this binding fills the
    // fields of an instance that already exists and never constructs one. The false flag means it
    // is not a singleton.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.FormVersionsLoader",
        false,
        FormVersionsLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key carries the @Named qualifier, so only a DaoSession provided under
    // "messaging-session" satisfies it.
    mSession = (Binding<DaoSession>) linker
        .requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession",
            FormVersionsLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig",
        FormVersionsLoader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(FormVersionsLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
  }

}
