/*
 * Dagger members injector for VideoLibraryLoader: attach resolves both bindings through the
 * linker, getDependencies reports them to the graph, and injectMembers copies their values into
 * the loader's fields, which works only after attach.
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
public final class VideoLibraryLoader$$InjectAdapter
    extends Binding<VideoLibraryLoader>
    implements MembersInjector<VideoLibraryLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;

  public VideoLibraryLoader$$InjectAdapter() {
    // No provide key and not a singleton; only the members key is registered, so it fills fields
    // of an existing loader instead of creating one.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.VideoLibraryLoader", false, VideoLibraryLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key carries the messaging-session qualifier that the field's @Named annotation requires.
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession", VideoLibraryLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", VideoLibraryLoader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(VideoLibraryLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
  }

}
