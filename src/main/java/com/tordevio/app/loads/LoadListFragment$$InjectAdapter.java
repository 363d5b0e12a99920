/*
 * Dagger binding that creates LoadListFragment instances and fills their injected fields. attach
 * looks up a LoadManager binding and the members binding of SwipeRefreshListFragment through the
 * Linker. getDependencies reports both as members-injection dependencies. get builds a fragment
 * with the no-argument constructor and then runs injectMembers on it. attach must run before get
 * or injectMembers, because both binding fields stay null until then.
 */
package com.tordevio.app.loads;

import com.tordevio.app.documents.SwipeRefreshListFragment;
import com.tordevio.sdk.loads.LoadManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LoadListFragment$$InjectAdapter extends Binding<LoadListFragment> implements Provider<LoadListFragment>, MembersInjector<LoadListFragment> {
  private Binding<LoadManager> mLoadManager;
  private Binding<SwipeRefreshListFragment> supertype;

  public LoadListFragment$$InjectAdapter() {
    // The first key provides the type itself and the "members/" key covers field injection only;
    // false marks the binding as not a singleton.
    super("com.tordevio.app.loads.LoadListFragment", "members/com.tordevio.app.loads.LoadListFragment", false, LoadListFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", LoadListFragment.class, getClass().getClassLoader());
    // Asks for the superclass members binding so that fields declared in SwipeRefreshListFragment
    // are injected too.
    supertype = (Binding<SwipeRefreshListFragment>) linker.requestBinding("members/com.tordevio.app.documents.SwipeRefreshListFragment", LoadListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadListFragment get() {
    LoadListFragment result = new LoadListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadListFragment object) {
    object.mLoadManager = mLoadManager.get();
    // This class's own field is set first, then the superclass fields are filled by delegation.
    supertype.injectMembers(object);
  }

}
