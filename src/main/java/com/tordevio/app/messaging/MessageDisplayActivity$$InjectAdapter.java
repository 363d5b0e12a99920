/*
 * Dagger binding that creates MessageDisplayActivity and fills its injected mConfig field. attach
 * must run first, asking the linker for the IConfig binding and for the members binding of
 * InjectingActionBarActivity. getDependencies reports both as members dependencies. injectMembers
 * sets mConfig and then hands the object to the supertype binding so inherited fields are filled
 * as well.
 */
package com.tordevio.app.messaging;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.tordevio.app.messaging.MessageDisplayActivity}'s members.
 * This binding only injects members that need injection.
 */
public final class MessageDisplayActivity$$InjectAdapter extends Binding<MessageDisplayActivity>
    implements Provider<MessageDisplayActivity>, MembersInjector<MessageDisplayActivity> {
  private Binding<IConfig> mConfig;
  private Binding<InjectingActionBarActivity> supertype;

  public MessageDisplayActivity$$InjectAdapter() {
    // The "members/" key names the members-injection binding, and false marks the binding as not a
    // singleton.
    super("com.tordevio.app.messaging.MessageDisplayActivity", "members/com.tordevio.app.messaging.MessageDisplayActivity", false, MessageDisplayActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", MessageDisplayActivity.class, getClass().getClassLoader());
    // Uses the extended request form so the supertype's members binding is linked alongside this
    // class's own.
    supertype = (Binding<InjectingActionBarActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", MessageDisplayActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MessageDisplayActivity get() {
    // Builds with the no-argument constructor, then injects, so the returned activity already has
    // its fields set.
    MessageDisplayActivity result = new MessageDisplayActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessageDisplayActivity object) {
    object.mConfig = mConfig.get();
    supertype.injectMembers(object);
  }

}
