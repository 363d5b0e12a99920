/*
 * Supplies PageListFragment instances to the dependency graph and fills their injected fields.
 * attach asks the linker for the IConfig and SessionManager bindings and for the members binding
 * of InjectingListFragment. getDependencies reports all three of these as member-injection
 * dependencies. injectMembers sets the fragment's two fields and then hands the same object to the
 * supertype binding. attach must run before get or injectMembers, since both read the bindings it
 * stores.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingListFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binds, injections, and scopes for com.tordevio.app.scanning.PageListFragment
 */
public final class PageListFragment$$InjectAdapter extends Binding<PageListFragment>
    implements Provider<PageListFragment>, MembersInjector<PageListFragment> {
  private Binding<IConfig> mConfig;
  private Binding<SessionManager> mSessionManager;
  private Binding<InjectingListFragment> supertype;

  public PageListFragment$$InjectAdapter() {
    // The first key is the one under which the fragment is provided and the second the one under
    // which its fields are injected; false marks the binding as not a singleton.
    super("com.tordevio.app.scanning.PageListFragment", "members/com.tordevio.app.scanning.PageListFragment", false, PageListFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PageListFragment.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", PageListFragment.class, getClass().getClassLoader());
    // The parent is requested under its members key, so only the parent's fields are injected and
    // no parent instance is built.
    supertype = (Binding<InjectingListFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingListFragment", PageListFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies for the object graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PageListFragment get() {
    // A new fragment comes from the empty constructor and is then injected, the same path
    // injectMembers takes for an existing one.
    PageListFragment result = new PageListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PageListFragment object) {
    object.mConfig = mConfig.get();
    object.mSessionManager = mSessionManager.get();
    // Parent fields are filled after this class's own two, on the same object.
    supertype.injectMembers(object);
  }

}
