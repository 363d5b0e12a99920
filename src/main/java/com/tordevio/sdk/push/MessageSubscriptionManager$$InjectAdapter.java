/*
 * Fills MessageSubscriptionManager's injected fields for Dagger. attach looks up the IConfig,
 * EventBus and named push-message-services list bindings through the linker. getDependencies
 * reports them as member-injection dependencies, and injectMembers copies each binding's value
 * into the matching protected field. attach must run before injectMembers, since the binding
 * fields are null until then.
 */
package com.tordevio.sdk.push;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;

public final class MessageSubscriptionManager$$InjectAdapter extends Binding<MessageSubscriptionManager> implements MembersInjector<MessageSubscriptionManager> {
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<List<Class>> mPushMessageServices;

  public MessageSubscriptionManager$$InjectAdapter() {
    // The null provider key and false singleton flag mean this binding only injects members and
    // does not construct the class.
    super(null, "members/com.tordevio.sdk.push.MessageSubscriptionManager", false, MessageSubscriptionManager.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", MessageSubscriptionManager.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", MessageSubscriptionManager.class, getClass().getClassLoader());
    // The key must match the @Named qualifier and the List<Class> field type exactly, or the
    // linker finds no binding.
    mPushMessageServices = (Binding<List<Class>>)linker.requestBinding("@javax.inject.Named(value=push-message-services)/java.util.List<java.lang.Class>", MessageSubscriptionManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mPushMessageServices);
  }

  @Override public void injectMembers(MessageSubscriptionManager object) {
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    object.mPushMessageServices = mPushMessageServices.get();
  }

}
