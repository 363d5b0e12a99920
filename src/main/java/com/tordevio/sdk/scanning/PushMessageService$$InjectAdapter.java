/*
 * Creates PushMessageService instances and fills their five injected fields, then the
 * InjectingService members, from the object graph. attach resolves a binding for each field key
 * through the linker, and it has to run before get or injectMembers, since those read the bindings
 * it stores. get builds a new service and injects it, while injectMembers fills an existing one.
 */
package com.tordevio.sdk.scanning;

import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class PushMessageService$$InjectAdapter extends Binding<PushMessageService> implements Provider<PushMessageService>, MembersInjector<PushMessageService> {
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<Lazy<RescanManager>> mRescanManager;
  private Binding<Class> mDetailActivity;
  private Binding<String> mRescanIdArgName;
  private Binding<InjectingService> supertype;

  /**
   * The false means not a singleton, so each get returns a new service.
   */
  public PushMessageService$$InjectAdapter() {
    super("com.tordevio.sdk.scanning.PushMessageService", "members/com.tordevio.sdk.scanning.PushMessageService", false, PushMessageService.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", PushMessageService.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", PushMessageService.class, getClass().getClassLoader());
    // Requested as a Lazy, so the RescanManager is created only when the service first asks the
    // handle for it.
    mRescanManager = (Binding<Lazy<RescanManager>>)linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.RescanManager>", PushMessageService.class, getClass().getClassLoader());
    // Named keys join the qualifier and the type, so the detail activity Class and the
    // argument-name String below are found by those names.
    mDetailActivity = (Binding<Class>)linker.requestBinding("@javax.inject.Named(value=rescan-detail-activity)/java.lang.Class", PushMessageService.class, getClass().getClassLoader());
    mRescanIdArgName = (Binding<String>)linker.requestBinding("@javax.inject.Named(value=rescan-detail-arg-name)/java.lang.String", PushMessageService.class, getClass().getClassLoader());
    supertype = (Binding<InjectingService>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingService", PushMessageService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * The constructor takes no arguments, so all six bindings are member dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(mDetailActivity);
    injectMembersBindings.add(mRescanIdArgName);
    injectMembersBindings.add(supertype);
  }

  @Override public PushMessageService get() {
    PushMessageService result = new PushMessageService();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PushMessageService object) {
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    object.mRescanManager = mRescanManager.get();
    object.mDetailActivity = mDetailActivity.get();
    object.mRescanIdArgName = mRescanIdArgName.get();
    // The superclass's members are filled last, on the same object.
    supertype.injectMembers(object);
  }

}
