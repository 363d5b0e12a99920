/*
 * Wires LoadItemFragment into a Dagger 1 object graph. attach resolves bindings for LoadManager,
 * RescanManager and the members of DashboardFragment. injectMembers then sets the fragment's two
 * fields from them and hands the object to the supertype binding so inherited fields are filled
 * too. get builds a fragment with the no-argument constructor and injects it, so attach must run
 * before get or injectMembers.
 */
package com.tordevio.app.dashboard;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.RescanManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** A class generated to inject members of LoadItemFragment. */
public final class LoadItemFragment$$InjectAdapter extends Binding<LoadItemFragment> implements Provider<LoadItemFragment>, MembersInjector<LoadItemFragment> {
  private Binding<LoadManager> mLoadManager;
  private Binding<RescanManager> mRescanManager;
  private Binding<DashboardFragment> supertype;

  public LoadItemFragment$$InjectAdapter() {
    super("com.tordevio.app.dashboard.LoadItemFragment", "members/com.tordevio.app.dashboard.LoadItemFragment", false, LoadItemFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", LoadItemFragment.class, getClass().getClassLoader());
    mRescanManager = (Binding<RescanManager>) linker.requestBinding("com.tordevio.sdk.scanning.RescanManager", LoadItemFragment.class, getClass().getClassLoader());
    // The trailing false and true ask for DashboardFragment's members binding without requiring it
    // to have injectable fields, and allow it to come from a library module.
    supertype = (Binding<DashboardFragment>) linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", LoadItemFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadItemFragment get() {
    LoadItemFragment result = new LoadItemFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadItemFragment object) {
    object.mLoadManager = mLoadManager.get();
    object.mRescanManager = mRescanManager.get();
    supertype.injectMembers(object);
  }

}
