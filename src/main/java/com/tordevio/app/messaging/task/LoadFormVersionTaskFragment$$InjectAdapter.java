/*
 * Wires LoadFormVersionTaskFragment into Dagger's runtime graph. attach asks the Linker for
 * bindings of the config, the conversation manager, the event bus and the InjectingFragment
 * members. getDependencies reports them as member-injection dependencies, and injectMembers copies
 * each bound value into the fragment's fields. attach must run before get or injectMembers,
 * because the binding fields stay null until then.
 */
package com.tordevio.app.messaging.task;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class LoadFormVersionTaskFragment$$InjectAdapter extends Binding<LoadFormVersionTaskFragment> implements Provider<LoadFormVersionTaskFragment>, MembersInjector<LoadFormVersionTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  public LoadFormVersionTaskFragment$$InjectAdapter() {
    // Registers under both the provide key and the members key and not as a singleton, so each get
    // call builds a new fragment.
    super("com.tordevio.app.messaging.task.LoadFormVersionTaskFragment", "members/com.tordevio.app.messaging.task.LoadFormVersionTaskFragment", false, LoadFormVersionTaskFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadFormVersionTaskFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", LoadFormVersionTaskFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", LoadFormVersionTaskFragment.class, getClass().getClassLoader());
    // The two extra flags mark the parent members binding as not required to have injections and
    // as a library binding, so it links even if InjectingFragment has no injected fields of its
    // own.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", LoadFormVersionTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather all dependencies of the given binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadFormVersionTaskFragment get() {
    LoadFormVersionTaskFragment result = new LoadFormVersionTaskFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadFormVersionTaskFragment object) {
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    // Parent members are injected last, after this class's three fields are set.
    supertype.injectMembers(object);
  }
}
