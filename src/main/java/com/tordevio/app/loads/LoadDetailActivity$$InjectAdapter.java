/*
 * Supplies LoadDetailActivity instances and fills their four injected fields through Dagger 1
 * bindings. attach must run before get or injectMembers, because the binding fields stay null
 * until the Linker resolves them. get builds a new activity on each call, since the binding is
 * NOT_SINGLETON, and then injects it. injectMembers sets the activity's own fields first and then
 * hands the same object to the superclass members binding.
 */
package com.tordevio.app.loads;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding from {@code Class members} to {@link com.tordevio.app.loads.LoadDetailActivity}.
 */
public final class LoadDetailActivity$$InjectAdapter
extends Binding<LoadDetailActivity>
implements Provider<LoadDetailActivity>, MembersInjector<LoadDetailActivity> {
  private Binding<LoadManager> mLoadManager;
  private Binding<ConversationManager> mConversationManager;
  private Binding<Authentication> mAuth;
  private Binding<EventBus> mEventBus;
  /**
   * Members-only binding for the superclass, so its injected fields are filled on the same object.
   */
  private Binding<InjectingActionBarMotionActivity> supertype;

  public LoadDetailActivity$$InjectAdapter() {
    // Registers both the provide key (the class name) and the members key (the "members/" prefix),
    // so the class can be requested either way.
    super("com.tordevio.app.loads.LoadDetailActivity", "members/com.tordevio.app.loads.LoadDetailActivity", NOT_SINGLETON, LoadDetailActivity.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override public void attach(Linker linker) {
    mLoadManager = (Binding<LoadManager>)linker.requestBinding("com.tordevio.sdk.loads.LoadManager", LoadDetailActivity.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>)linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", LoadDetailActivity.class, getClass().getClassLoader());
    mAuth = (Binding<Authentication>)linker.requestBinding("com.tordevio.sdk.auth.Authentication", LoadDetailActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", LoadDetailActivity.class, getClass().getClassLoader());
    // mustHaveInjections false lets linking succeed even if the superclass declares no @Inject
    // fields; library true marks it as a binding that may go unused.
    supertype = (Binding<InjectingActionBarMotionActivity>)linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", LoadDetailActivity.class, getClass().getClassLoader(), /* mustHaveInjections= */ false, /* library= */ true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five dependencies go into the members set and none into getBindings, because the
    // activity is built with its no-argument constructor.
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mAuth);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-constructed instance, with injections performed.
   */
  @Override public LoadDetailActivity get() {
    LoadDetailActivity result = new LoadDetailActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code Class} fields of {@code object}, recursively injecting into
   * their super classes.
   */
  @Override public void injectMembers(LoadDetailActivity object) {
    // Each value comes from its binding's get(), so the scoping of that binding decides whether
    // the instance is shared.
    object.mLoadManager = mLoadManager.get();
    object.mConversationManager = mConversationManager.get();
    object.mAuth = mAuth.get();
    object.mEventBus = mEventBus.get();
    // Superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
