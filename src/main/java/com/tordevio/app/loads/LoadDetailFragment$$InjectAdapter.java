/*
 * Supplies LoadDetailFragment instances to a Dagger 1 object graph and fills their injected
 * fields. attach resolves one binding per dependency from the Linker, keyed by the type's fully
 * qualified name. getDependencies reports those bindings so the graph can link them. get builds a
 * fragment with the no-argument constructor and passes it to injectMembers, which copies each
 * binding's value into the matching field and then lets the InjectingFragment members binding fill
 * the inherited fields. attach has to run before get or injectMembers, or every binding field is
 * still null.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class LoadDetailFragment$$InjectAdapter extends Binding<LoadDetailFragment> implements Provider<LoadDetailFragment>, MembersInjector<LoadDetailFragment> {
  private Binding<IConfig> mConfig;
  private Binding<RescanManager> mRescanManager;
  private Binding<EventBus> mEventBus;
  private Binding<ResourceManager> mResourceManager;
  private Binding<Authentication> mAuth;
  private Binding<InjectingFragment> supertype;

  public LoadDetailFragment$$InjectAdapter() {
    // The plain key is used when a fragment itself is requested, and the "members/" key when only
    // its fields are injected. NOT_SINGLETON makes every get call build a new fragment.
    super("com.tordevio.app.loads.LoadDetailFragment", "members/com.tordevio.app.loads.LoadDetailFragment", NOT_SINGLETON, LoadDetailFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadDetailFragment.class, getClass().getClassLoader());
    mRescanManager = (Binding<RescanManager>)linker.requestBinding("com.tordevio.sdk.scanning.RescanManager", LoadDetailFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", LoadDetailFragment.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>)linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", LoadDetailFragment.class, getClass().getClassLoader());
    mAuth = (Binding<Authentication>)linker.requestBinding("com.tordevio.sdk.auth.Authentication", LoadDetailFragment.class, getClass().getClassLoader());
    // The "members/" key requests the superclass's field-injection binding, not a way to construct
    // an InjectingFragment.
    supertype = (Binding<InjectingFragment>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", LoadDetailFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six bindings go into the members set and none into the get set, because the constructor
    // takes no injected arguments.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mResourceManager);
    injectMembersBindings.add(mAuth);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadDetailFragment get() {
    LoadDetailFragment result = new LoadDetailFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadDetailFragment object) {
    object.mConfig = mConfig.get();
    object.mRescanManager = mRescanManager.get();
    object.mEventBus = mEventBus.get();
    object.mResourceManager = mResourceManager.get();
    object.mAuth = mAuth.get();
    // The superclass injector runs after this class's own five fields are set and fills the fields
    // declared on InjectingFragment.
    supertype.injectMembers(object);
  }

}
