/*
 * Dagger members-injection binding for NewsItemLoader. attach obtains the named session and the
 * config from the Linker, and getDependencies reports both for linking. injectMembers then writes
 * their values into the loader's fields.
 */
package com.tordevio.sdk.messaging.forms.loader;

import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code members/com.tordevio.sdk.messaging.forms.loader.NewsItemLoader}
 */
public final class NewsItemLoader$$InjectAdapter
  extends Binding<NewsItemLoader>
  implements MembersInjector<NewsItemLoader> {

  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;

  public NewsItemLoader$$InjectAdapter() {
    // The null provider key means this binding injects fields only and never creates a loader;
    // false marks it as not a singleton.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.NewsItemLoader",
        false,
        NewsItemLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    // Only a DaoSession bound under the "messaging-session" name matches this key.
    mSession = (Binding<DaoSession>) linker
        .requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession",
            NewsItemLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig",
        NewsItemLoader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(NewsItemLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
  }

}
