/*
 * Dagger members-injection binding for NewsFeedLoader. attach looks up the named session and the
 * config, and getDependencies lists both so they are linked first. injectMembers assigns their
 * values to the loader's protected fields.
 */
package com.tordevio.sdk.messaging.forms.loader;

import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code members/com.tordevio.sdk.messaging.forms.loader.NewsFeedLoader}
 */
public final class NewsFeedLoader$$InjectAdapter
  extends Binding<NewsFeedLoader>
  implements MembersInjector<NewsFeedLoader> {

  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;

  public NewsFeedLoader$$InjectAdapter() {
    // The provider key is null, so this binding only injects the fields of a loader that already
    // exists; the false flag marks it as not a singleton.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.NewsFeedLoader",
        false,
        NewsFeedLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    // The qualifier in the key must match the provider named "messaging-session", or linking
    // cannot find a DaoSession here.
    mSession = (Binding<DaoSession>) linker
        .requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession",
            NewsFeedLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig",
        NewsFeedLoader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(NewsFeedLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
  }

}
