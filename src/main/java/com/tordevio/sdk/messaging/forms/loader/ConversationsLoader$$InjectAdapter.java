/*
 * Injects a ConversationsLoader's session and config fields. attach requests the DaoSession
 * binding qualified by the messaging-session name and the plain IConfig binding. getDependencies
 * lists both as member-injection dependencies. injectMembers then copies their values into the
 * loader, relying on attach having run first so the bindings are not null.
 */
package com.tordevio.sdk.messaging.forms.loader;

import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@link ConversationsLoader}.
 *
 */
public final class ConversationsLoader$$InjectAdapter
    extends Binding<ConversationsLoader>
    implements MembersInjector<ConversationsLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;

  public ConversationsLoader$$InjectAdapter() {
    // A null provide key with the members key means this binding is used only to inject members,
    // and it is not marked as a singleton.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.ConversationsLoader", false, ConversationsLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    mSession = (Binding<DaoSession>)linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession", ConversationsLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", ConversationsLoader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(ConversationsLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
  }

}
