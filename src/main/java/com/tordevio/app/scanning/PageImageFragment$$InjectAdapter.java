/*
 * Supplies PageImageFragment to Dagger's object graph. attach asks the Linker for the IConfig and
 * SessionManager bindings and for the InjectingFragment members binding, and getDependencies
 * reports all three as members-injection dependencies. injectMembers copies the two provided
 * values into the fragment's fields and then lets the supertype binding inject the inherited
 * fields. get builds a fragment with the no-argument constructor and injects it, so attach must
 * have run before get or injectMembers is called.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PageImageFragment$$InjectAdapter extends Binding<PageImageFragment>
    implements Provider<PageImageFragment>, MembersInjector<PageImageFragment> {
  private Binding<IConfig> mConfig;
  private Binding<SessionManager> mSessionManager;
  private Binding<InjectingFragment> supertype;

  public PageImageFragment$$InjectAdapter() {
    // The provide key and the members/ key name the same class, and false marks the binding as not
    // a singleton, so each get call returns a new fragment.
    super("com.tordevio.app.scanning.PageImageFragment", "members/com.tordevio.app.scanning.PageImageFragment", false, PageImageFragment.class);
  }
  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", PageImageFragment.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>)linker.requestBinding("com.tordevio.sdk.auth.SessionManager", PageImageFragment.class, getClass().getClassLoader());
    // The members/ prefix requests only the superclass's field injection, not a way to construct
    // an InjectingFragment.
    supertype = (Binding<InjectingFragment>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", PageImageFragment.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(supertype);
  }
  @Override public PageImageFragment get() {
    PageImageFragment result = new PageImageFragment();
    injectMembers(result);
    return result;
  }
  @Override public void injectMembers(PageImageFragment object) {
    object.mConfig = mConfig.get();
    object.mSessionManager = mSessionManager.get();
    supertype.injectMembers(object);
  }
}
