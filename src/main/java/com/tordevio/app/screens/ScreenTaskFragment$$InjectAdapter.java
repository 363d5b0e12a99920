package com.tordevio.app.screens;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding between the members of a class and the keys they depend upon.
 */
public final class ScreenTaskFragment$$InjectAdapter extends Binding<ScreenTaskFragment> implements
    Provider<ScreenTaskFragment>, MembersInjector<ScreenTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  /** Creates a binding to the class, supplying that for {@code injectMembers()} injection. */
  public ScreenTaskFragment$$InjectAdapter() {
    // The class name serves as both the provide key and the members key. False means not a
    // singleton, so each get() builds a new fragment.
    super("com.tordevio.app.screens.ScreenTaskFragment", "members/com.tordevio.app.screens.ScreenTaskFragment", false,
        ScreenTaskFragment.class);
  }

  /** Requests a binding from the linker for each dependency. */
  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ScreenTaskFragment.class,
        getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager",
        ScreenTaskFragment.class, getClass().getClassLoader());
    // The event bus the fragment registers with in onResume.
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", ScreenTaskFragment.class,
        getClass().getClassLoader());
    // The superclass's members key. The flags let it resolve even when the superclass has no
    // injectable fields of its own.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment",
        ScreenTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  /** Retrieve the injectable dependencies for this binding. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    // All four are needed for members injection. None is needed to construct the fragment.
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-constructed instance with its members injected.
   */
  @Override
  public ScreenTaskFragment get() {
    ScreenTaskFragment result = new ScreenTaskFragment();
    injectMembers(result);
    return result;
  }

  /** Injects any {@code @Inject} annotated fields in the given instance. */
  @Override
  public void injectMembers(ScreenTaskFragment object) {
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    // This class's own fields are set first, then the superclass's fields.
    supertype.injectMembers(object);
  }
}
