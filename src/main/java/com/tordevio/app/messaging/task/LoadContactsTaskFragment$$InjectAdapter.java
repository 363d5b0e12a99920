/*
 * Dagger binding that builds and fills LoadContactsTaskFragment. attach resolves bindings for
 * IConfig, ConversationManager and the members of InjectingFragment, and getDependencies lists all
 * three as member dependencies. get() creates a fragment and runs injectMembers on it.
 */
package com.tordevio.app.messaging.task;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LoadContactsTaskFragment$$InjectAdapter extends Binding<LoadContactsTaskFragment>
    implements Provider<LoadContactsTaskFragment>, MembersInjector<LoadContactsTaskFragment> {
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingFragment> supertype;

  public LoadContactsTaskFragment$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so every get() returns a new
    // fragment.
    super("com.tordevio.app.messaging.task.LoadContactsTaskFragment", "members/com.tordevio.app.messaging.task.LoadContactsTaskFragment", false, LoadContactsTaskFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadContactsTaskFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", LoadContactsTaskFragment.class, getClass().getClassLoader());
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", LoadContactsTaskFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadContactsTaskFragment get() {
    LoadContactsTaskFragment result = new LoadContactsTaskFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadContactsTaskFragment object) {
    // Both bindings are null until attach has run, so attach must come first.
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    // This class's two fields are set first; the supertype binding then fills the fields declared
    // in InjectingFragment.
    supertype.injectMembers(object);
  }

}
