/*
 * Supplies Dagger with the member-injection binding for the drawer activity. attach looks up
 * bindings for the four injected field types and for the superclass's members, and getDependencies
 * reports all five. injectMembers then copies each binding's value into the activity's fields and
 * hands the object on to the superclass binding. attach must run before the other two methods,
 * since every binding field stays null until then.
 */
package com.tordevio.app;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * A {@code Binder} that injects the {@code @Inject} annotated fields.
 *
 * @see InjectingActionBarDrawerActivity
 */
public final class InjectingActionBarDrawerActivity$$InjectAdapter extends Binding<InjectingActionBarDrawerActivity> implements MembersInjector<InjectingActionBarDrawerActivity> {
  /**
   * Each binding below is keyed by the fully qualified name of the field's type and is null until
   * attach fills it.
   */
  private Binding<SessionManager> mSessionManager;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<ResourceManager> mResourceManager;
  private Binding<InjectingActionBarMotionActivity> supertype;

  public InjectingActionBarDrawerActivity$$InjectAdapter() {
    // The members/ key prefix marks this as a members-injection binding that fills the fields of
    // an existing instance.
    super(null, "members/com.tordevio.app.InjectingActionBarDrawerActivity", false, InjectingActionBarDrawerActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", InjectingActionBarDrawerActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", InjectingActionBarDrawerActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", InjectingActionBarDrawerActivity.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", InjectingActionBarDrawerActivity.class, getClass().getClassLoader());
    // The superclass's fields come from its own members binding, requested with a members/ key
    // instead of a type key.
    supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", InjectingActionBarDrawerActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mResourceManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(InjectingActionBarDrawerActivity object) {
    object.mSessionManager = mSessionManager.get();
    object.mConfig = mConfig.get();
    object.mEventBus = mEventBus.get();
    object.mResourceManager = mResourceManager.get();
    // Superclass members are injected after this class's own four fields.
    supertype.injectMembers(object);
  }

}
