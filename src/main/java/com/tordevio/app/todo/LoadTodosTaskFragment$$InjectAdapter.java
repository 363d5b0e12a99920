/*
 * Builds LoadTodosTaskFragment instances and fills their injected fields for Dagger. attach() must
 * run first: it looks up one binding per injected field, plus a members binding for
 * InjectingFragment, and keeps them in the fields below. get() and injectMembers() later read
 * values from those bindings. getDependencies() reports the same bindings so the graph can link
 * and check them.
 */
package com.tordevio.app.todo;

import com.tordevio.sdk.loads.TodoManager;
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
 * A Dagger source file for injecting fields from {@link LoadTodosTaskFragment}.
 */
public final class LoadTodosTaskFragment$$InjectAdapter
    extends Binding<LoadTodosTaskFragment> implements Provider<LoadTodosTaskFragment>, MembersInjector<LoadTodosTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<TodoManager> mTodoManager;
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  public LoadTodosTaskFragment$$InjectAdapter() {
    // Arguments are the provide key, the members key, the singleton flag and the requiring class;
    // with the flag false, each get() builds a new fragment.
    super("com.tordevio.app.todo.LoadTodosTaskFragment", "members/com.tordevio.app.todo.LoadTodosTaskFragment", false, LoadTodosTaskFragment.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadTodosTaskFragment.class, getClass().getClassLoader());
    mTodoManager = (Binding<TodoManager>) linker.requestBinding("com.tordevio.sdk.loads.TodoManager", LoadTodosTaskFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", LoadTodosTaskFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", LoadTodosTaskFragment.class, getClass().getClassLoader());
    // The "members/" key asks only for InjectingFragment's field injection, not for a way to
    // construct it.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", LoadTodosTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Only members-injection dependencies are added, since the fragment is built with its
   * no-argument constructor and needs no constructor arguments.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mTodoManager);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override public LoadTodosTaskFragment get() {
    LoadTodosTaskFragment result = new LoadTodosTaskFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(LoadTodosTaskFragment object) {
    object.mConfig = mConfig.get();
    object.mTodoManager = mTodoManager.get();
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    // The subclass fields are set first, and then the supertype binding fills the fields declared
    // on InjectingFragment.
    supertype.injectMembers(object);
  }
}
