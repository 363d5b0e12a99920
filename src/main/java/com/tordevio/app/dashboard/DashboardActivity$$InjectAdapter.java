/*
 * Dagger 1 binding that builds DashboardActivity instances and fills their @Inject fields. attach
 * looks up one binding per injected field plus a members-only binding for
 * InjectingActionBarDrawerActivity, and getDependencies reports all of them to the graph.
 * injectMembers assigns each field from its binding and then hands the object to the superclass
 * binding for the inherited fields. attach must run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package com.tordevio.app.dashboard;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.tordevio.app.dashboard.DashboardActivity}
 */
public final class DashboardActivity$$InjectAdapter extends Binding<DashboardActivity> implements Provider<DashboardActivity>, MembersInjector<DashboardActivity> {
  private Binding<SessionManager> mSessionManager;
  private Binding<IConfig> mConfig;
  private Binding<AuthManager> mAuth;
  private Binding<MessageSubscriptionManager> mMessageSubscriptionManager;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public DashboardActivity$$InjectAdapter() {
    // The first key provides new instances and the second injects members into existing ones;
    // false makes this binding a non-singleton, so each get() constructs a fresh activity.
    super("com.tordevio.app.dashboard.DashboardActivity", "members/com.tordevio.app.dashboard.DashboardActivity", false, DashboardActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", DashboardActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", DashboardActivity.class, getClass().getClassLoader());
    mAuth = (Binding<AuthManager>) linker.requestBinding("com.tordevio.sdk.auth.AuthManager", DashboardActivity.class, getClass().getClassLoader());
    mMessageSubscriptionManager = (Binding<MessageSubscriptionManager>) linker.requestBinding("com.tordevio.sdk.push.MessageSubscriptionManager", DashboardActivity.class, getClass().getClassLoader());
    // The trailing false, true request a members-only binding for the superclass that may have no
    // injections of its own and may go unused.
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", DashboardActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members-injection set only; construction needs none of them, since the
    // activity is built with its no-argument constructor.
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mAuth);
    injectMembersBindings.add(mMessageSubscriptionManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DashboardActivity get() {
    DashboardActivity result = new DashboardActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DashboardActivity object) {
    object.mSessionManager = mSessionManager.get();
    object.mConfig = mConfig.get();
    object.mAuth = mAuth.get();
    object.mMessageSubscriptionManager = mMessageSubscriptionManager.get();
    // Inherited fields are injected after this class's own four fields.
    supertype.injectMembers(object);
  }

}
