package com.tordevio.app.messaging;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a com.tordevio.app.messaging.NewConversationFormActivity.  This binding can be used to satisfy the following forms of object graph traversal:
 * 1) Inject a com.tordevio.app.messaging.NewConversationFormActivity instance to a field.
 * 2) Inject a com.tordevio.app.messaging.NewConversationFormActivity instance as a parameter to a provides method.
 * 3) Directly request for a com.tordevio.app.messaging.NewConversationFormActivity instance via ObjectGraph#get() or ObjectGraph#inject(Object);
 */
public final class NewConversationFormActivity$$InjectAdapter extends Binding<NewConversationFormActivity> implements Provider<NewConversationFormActivity>, MembersInjector<NewConversationFormActivity> {
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;
  private Binding<InjectingActionBarMotionActivity> supertype;

  public NewConversationFormActivity$$InjectAdapter() {
    // Provide key, members key, not a singleton, and the class that requires this binding.
    super("com.tordevio.app.messaging.NewConversationFormActivity", "members/com.tordevio.app.messaging.NewConversationFormActivity", false, NewConversationFormActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Keys are resolved when the graph is linked. get() and injectMembers rely on attach having
    // run.
    mConversationManager = (Binding<ConversationManager>)linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", NewConversationFormActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", NewConversationFormActivity.class, getClass().getClassLoader());
    // Bound for this class's own mConfig field, which hides the inherited field of the same name.
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", NewConversationFormActivity.class, getClass().getClassLoader());
    // The "members/" key requests only field injection of the superclass, not a way to construct
    // it.
    supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", NewConversationFormActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are needed only for field injection. getBindings stays empty, because construction
    // uses the no-arg constructor.
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates a new instance and injects its members.
   */
  @Override public NewConversationFormActivity get() {
    // Android usually creates activities itself. This serves direct ObjectGraph#get requests.
    NewConversationFormActivity result = new NewConversationFormActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@literal @}Inject annotated fields in the given instance,
   * delegating to the super type if the super type's binding is also
   * available.
   */
  @Override public void injectMembers(NewConversationFormActivity object) {
    // Fields declared in this class are filled first, then supertype fills the superclass's
    // injected fields.
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    // Assigns the field declared in this class, not the inherited one it hides.
    object.mConfig = mConfig.get();
    supertype.injectMembers(object);
  }
}
