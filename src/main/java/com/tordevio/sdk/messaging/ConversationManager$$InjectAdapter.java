/*
 * Wires the three injected fields of ConversationManager through Dagger's Binding contract. attach
 * asks the Linker for one binding per key, getDependencies reports those bindings as
 * member-injection dependencies, and injectMembers copies each binding's value into the matching
 * field. attach must run before injectMembers, since the binding fields stay null until then.
 */
package com.tordevio.sdk.messaging;

import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

public final class ConversationManager$$InjectAdapter extends Binding<ConversationManager>
    implements MembersInjector<ConversationManager> {
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<DaoSession> mSession;

  public ConversationManager$$InjectAdapter() {
    super(null, "members/com.tordevio.sdk.messaging.ConversationManager", false, ConversationManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ConversationManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", ConversationManager.class, getClass().getClassLoader());
    // The key carries the Named qualifier, so only a DaoSession bound as messaging-session can
    // fill this field; an unqualified DaoSession binding does not match.
    mSession = (Binding<DaoSession>) linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession", ConversationManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mSession);
  }

  @Override
  public void injectMembers(ConversationManager object) {
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    object.mSession = mSession.get();
  }

}
