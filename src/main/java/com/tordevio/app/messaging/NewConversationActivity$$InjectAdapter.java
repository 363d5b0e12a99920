package com.tordevio.app.messaging;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a com.tordevio.app.messaging.NewConversationActivity.  This binding can be used to satisfy the following forms of object graph traversal:
 * 1) Inject a com.tordevio.app.messaging.NewConversationActivity instance to a field.
 * 2) Inject a com.tordevio.app.messaging.NewConversationActivity instance as a parameter to a provides method.
 * 3) Directly request for a com.tordevio.app.messaging.NewConversationActivity instance via ObjectGraph#get() or ObjectGraph#inject(Object);
 */
public final class NewConversationActivity$$InjectAdapter extends Binding<NewConversationActivity> implements Provider<NewConversationActivity>, MembersInjector<NewConversationActivity> {
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingActionBarMotionActivity> supertype;

  public NewConversationActivity$$InjectAdapter() {
    // Provide key, members key, not a singleton, and the class that requires this binding.
    super("com.tordevio.app.messaging.NewConversationActivity", "members/com.tordevio.app.messaging.NewConversationActivity", false, NewConversationActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Dependencies are looked up by key string and resolved when the graph is linked. get() and
    // injectMembers need attach to have run first.
    mConversationManager = (Binding<ConversationManager>)linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", NewConversationActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", NewConversationActivity.class, getClass().getClassLoader());
    // The "members/" key asks only for field injection of the superclass, not for a way to
    // construct it.
    supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", NewConversationActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are needed only to inject fields. Nothing goes into getBindings, because instances
    // are built with the no-arg constructor.
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates a new instance and injects its members.
   */
  @Override public NewConversationActivity get() {
    // Android normally creates activities itself. This path serves direct ObjectGraph#get
    // requests.
    NewConversationActivity result = new NewConversationActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@literal @}Inject annotated fields in the given instance,
   * delegating to the super type if the super type's binding is also
   * available.
   */
  @Override public void injectMembers(NewConversationActivity object) {
    // This class's fields are set first, then the superclass's injected fields through supertype.
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    supertype.injectMembers(object);
  }
}
