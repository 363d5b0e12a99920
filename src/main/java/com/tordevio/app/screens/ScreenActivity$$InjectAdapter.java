package com.tordevio.app.screens;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding between the members of a class and the keys they depend upon.
 */
public final class ScreenActivity$$InjectAdapter extends Binding<ScreenActivity> implements
    Provider<ScreenActivity>, MembersInjector<ScreenActivity> {
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  /** Creates a binding to the class, supplying that for {@code injectMembers()} injection. */
  public ScreenActivity$$InjectAdapter() {
    // The class name serves as both the provide key and the members key. False means not a
    // singleton, so each get() builds a new instance.
    super("com.tordevio.app.screens.ScreenActivity", "members/com.tordevio.app.screens.ScreenActivity", false,
        ScreenActivity.class);
  }

  /** Requests a binding from the linker for each dependency. */
  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ScreenActivity.class,
        getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager",
        ScreenActivity.class, getClass().getClassLoader());
    // The superclass's members key. The flags let it resolve even when the superclass has no
    // injectable fields of its own.
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity",
        ScreenActivity.class, getClass().getClassLoader(), false, true);
  }

  /** Retrieve the injectable dependencies for this binding. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members-injection dependencies. None is needed to construct the instance.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-constructed instance with its members injected.
   */
  @Override
  public ScreenActivity get() {
    ScreenActivity result = new ScreenActivity();
    // get() both constructs and injects, so the caller receives a fully injected activity.
    injectMembers(result);
    return result;
  }

  /** Injects any {@code @Inject} annotated fields in the given instance. */
  @Override
  public void injectMembers(ScreenActivity object) {
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    // This class's own fields are set first, then the superclass's fields.
    supertype.injectMembers(object);
  }
}
