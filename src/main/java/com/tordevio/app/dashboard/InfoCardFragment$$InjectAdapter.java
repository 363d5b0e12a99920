/*
 * Lets the Dagger object graph create and inject an InfoCardFragment. attach looks up the IConfig
 * binding and the DashboardFragment members binding, and get builds a new fragment and runs
 * injectMembers on it.
 */
package com.tordevio.app.dashboard;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class InfoCardFragment$$InjectAdapter extends Binding<InfoCardFragment> implements Provider<InfoCardFragment>, MembersInjector<InfoCardFragment> {
  private Binding<IConfig> mConfig;
  private Binding<DashboardFragment> supertype;

  public InfoCardFragment$$InjectAdapter() {
    super("com.tordevio.app.dashboard.InfoCardFragment", "members/com.tordevio.app.dashboard.InfoCardFragment", false, InfoCardFragment.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", InfoCardFragment.class, getClass().getClassLoader());
    supertype = (Binding<DashboardFragment>) linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", InfoCardFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override public InfoCardFragment get() {
    InfoCardFragment result = new InfoCardFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Sets mConfig before delegating to the supertype binding. Both bindings come from attach, so
   * calling this before attach would hit null fields.
   */
  @Override public void injectMembers(InfoCardFragment object) {
    object.mConfig = mConfig.get();
    supertype.injectMembers(object);
  }
}
