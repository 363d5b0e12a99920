/*
 * Dagger binding for LoadMessageService. attach looks up the LoadManager, IConfig and EventBus
 * bindings plus the InjectingService members binding. getDependencies reports all four for members
 * injection. get creates the service with its no-argument constructor, and injectMembers sets the
 * three fields and then delegates to the superclass binding. attach must run before get or
 * injectMembers, since the binding fields are null until then.
 */
package com.tordevio.app.loads;

import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class LoadMessageService$$InjectAdapter extends Binding<LoadMessageService> implements Provider<LoadMessageService>, MembersInjector<LoadMessageService> {
  private Binding<LoadManager> mLoadManager;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingService> supertype;

  public LoadMessageService$$InjectAdapter() {
    // The "members/" key identifies field-only injection, and false marks the binding as not a
    // singleton.
    super("com.tordevio.app.loads.LoadMessageService", "members/com.tordevio.app.loads.LoadMessageService", false, LoadMessageService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", LoadMessageService.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoadMessageService.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", LoadMessageService.class, getClass().getClassLoader());
    // Superclass members binding, so that fields declared in InjectingService are injected as
    // well.
    supertype = (Binding<InjectingService>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingService", LoadMessageService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoadMessageService get() {
    LoadMessageService result = new LoadMessageService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoadMessageService object) {
    object.mLoadManager = mLoadManager.get();
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    // The service's own fields are set before the superclass members are injected.
    supertype.injectMembers(object);
  }

}
