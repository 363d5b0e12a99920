/*
 * Dagger binding that creates MessageNotificationService and fills its three injected fields:
 * EventBus, IConfig and ConversationManager. attach must run before any injection, requesting each
 * binding by its type key plus the members binding of InjectingService. getDependencies reports
 * all four as members dependencies so the linker resolves them. injectMembers assigns the
 * service's own fields first and then lets the supertype binding fill the inherited ones.
 */
package com.tordevio.app.messaging;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.tordevio.app.messaging.MessageNotificationService}'s members.
 * This binding only injects members that need injection.
 */
public final class MessageNotificationService$$InjectAdapter extends Binding<MessageNotificationService>
    implements Provider<MessageNotificationService>, MembersInjector<MessageNotificationService> {
  /**
   * Each field is empty until attach assigns it from the linker.
   */
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingService> supertype;

  public MessageNotificationService$$InjectAdapter() {
    // The "members/" key names the members-injection binding, and false marks it as not a
    // singleton.
    super("com.tordevio.app.messaging.MessageNotificationService", "members/com.tordevio.app.messaging.MessageNotificationService", false, MessageNotificationService.class);
  }

  @Override
  public void attach(Linker linker) {
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", MessageNotificationService.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", MessageNotificationService.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", MessageNotificationService.class, getClass().getClassLoader());
    // Extended request form, so the supertype's members binding is linked with this class's own.
    supertype = (Binding<InjectingService>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingService", MessageNotificationService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MessageNotificationService get() {
    // Creates the service directly and injects it, so callers get a ready instance.
    MessageNotificationService result = new MessageNotificationService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessageNotificationService object) {
    // Each field receives whatever its binding's get returns.
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    supertype.injectMembers(object);
  }

}
