/*
 * Wires MessageItemFragment into a Dagger 1 object graph. attach resolves the ConversationManager
 * binding and the DashboardFragment members binding. injectMembers sets mConversationManager and
 * then passes the same object to the supertype binding so inherited fields are filled too. get
 * builds a fragment with the no-argument constructor and injects it, so attach must have run
 * before either call.
 */
package com.tordevio.app.dashboard;

import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** A class generated to inject members of MessageItemFragment. */
public final class MessageItemFragment$$InjectAdapter extends Binding<MessageItemFragment> implements Provider<MessageItemFragment>, MembersInjector<MessageItemFragment> {
  private Binding<ConversationManager> mConversationManager;
  private Binding<DashboardFragment> supertype;

  public MessageItemFragment$$InjectAdapter() {
    super("com.tordevio.app.dashboard.MessageItemFragment", "members/com.tordevio.app.dashboard.MessageItemFragment", false, MessageItemFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", MessageItemFragment.class, getClass().getClassLoader());
    supertype = (Binding<DashboardFragment>) linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", MessageItemFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members dependencies only, because the fragment is built with a no-argument
    // constructor.
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MessageItemFragment get() {
    MessageItemFragment result = new MessageItemFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessageItemFragment object) {
    object.mConversationManager = mConversationManager.get();
    supertype.injectMembers(object);
  }

}
