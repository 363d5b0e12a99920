/*
 * Dagger binding that builds and fills ReplyActivity. attach looks up the ConversationManager
 * binding and the members binding of InjectingActionBarMotionActivity, and getDependencies reports
 * both as member dependencies. injectMembers sets mConversationManager, then hands the object to
 * the supertype binding so inherited fields are filled too.
 */
package com.tordevio.app.messaging;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ReplyActivity$$InjectAdapter extends Binding<ReplyActivity>
    implements Provider<ReplyActivity>, MembersInjector<ReplyActivity> {
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingActionBarMotionActivity> supertype;

  public ReplyActivity$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get() builds a new
    // ReplyActivity.
    super("com.tordevio.app.messaging.ReplyActivity", "members/com.tordevio.app.messaging.ReplyActivity", false, ReplyActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", ReplyActivity.class, getClass().getClassLoader());
    supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", ReplyActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ReplyActivity get() {
    ReplyActivity result = new ReplyActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ReplyActivity object) {
    object.mConversationManager = mConversationManager.get();
    // Both bindings are null until attach has run, so attach must come first.
    supertype.injectMembers(object);
  }

}
