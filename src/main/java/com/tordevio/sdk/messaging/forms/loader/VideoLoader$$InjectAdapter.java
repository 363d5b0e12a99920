/*
 * Dagger members injector for VideoLoader, resolving its DaoSession under the messaging-session
 * qualifier and its IConfig. The linker calls attach to resolve both bindings and getDependencies
 * to learn them; injectMembers then writes their values into the loader, so it works only after
 * attach.
 */
package com.tordevio.sdk.messaging.forms.loader;

import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from the member to Dagger.
 */
public final class VideoLoader$$InjectAdapter
    extends Binding<VideoLoader>
    implements MembersInjector<VideoLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;

  public VideoLoader$$InjectAdapter() {
    // Registered only under its members key, not as a singleton, so it fills fields of an existing
    // loader instead of constructing one.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.VideoLoader", false, VideoLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession", VideoLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", VideoLoader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(VideoLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
  }

}
