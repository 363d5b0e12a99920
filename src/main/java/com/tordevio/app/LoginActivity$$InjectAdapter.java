/*
 * Builds LoginActivity instances and fills their injected fields through Dagger's Linker. attach
 * must run first: it resolves each dependency binding by key string, and getDependencies reports
 * those bindings to the graph. get then creates an activity and calls injectMembers. injectMembers
 * assigns this class's five fields from their bindings and then hands the object to the
 * superclass's members binding. If get or injectMembers ran before attach, every binding field
 * would still be null.
 */
package com.tordevio.app;

import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragmentActivity;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LoginActivity$$InjectAdapter extends Binding<LoginActivity> implements Provider<LoginActivity>, MembersInjector<LoginActivity> {
  private Binding<AuthManager> mAuth;
  private Binding<AppConfigManager> mAppConfigManager;
  private Binding<IConfig> mConfig;
  private Binding<MessageSubscriptionManager> mMessageSubscriptionManager;
  private Binding<ResourceManager> mResourceManager;
  private Binding<InjectingFragmentActivity> supertype;

  public LoginActivity$$InjectAdapter() {
    // The first key serves provision and the "members/" key serves field injection. false marks
    // the binding as not a singleton, so each get call yields a new activity.
    super("com.tordevio.app.LoginActivity", "members/com.tordevio.app.LoginActivity", false, LoginActivity.class);
  }

  @Override public void attach(Linker linker) {
    mAuth = (Binding<AuthManager>) linker.requestBinding("com.tordevio.sdk.auth.AuthManager", LoginActivity.class, getClass().getClassLoader());
    mAppConfigManager = (Binding<AppConfigManager>) linker.requestBinding("com.tordevio.sdk.auth.AppConfigManager", LoginActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", LoginActivity.class, getClass().getClassLoader());
    mMessageSubscriptionManager = (Binding<MessageSubscriptionManager>) linker.requestBinding("com.tordevio.sdk.push.MessageSubscriptionManager", LoginActivity.class, getClass().getClassLoader());
    mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", LoginActivity.class, getClass().getClassLoader());
    // The "members/" prefix asks for the superclass's field-injection binding, not for an instance
    // of it. injectMembers uses that binding to fill inherited fields.
    supertype = (Binding<InjectingFragmentActivity>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragmentActivity", LoginActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * All six bindings are registered as members-injection dependencies. getBindings is left
   * unchanged because the constructor call in get takes no arguments.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mAuth);
    injectMembersBindings.add(mAppConfigManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mMessageSubscriptionManager);
    injectMembersBindings.add(mResourceManager);
    injectMembersBindings.add(supertype);
  }

  @Override public LoginActivity get() {
    LoginActivity result = new LoginActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(LoginActivity object) {
    object.mAuth = mAuth.get();
    object.mAppConfigManager = mAppConfigManager.get();
    object.mConfig = mConfig.get();
    object.mMessageSubscriptionManager = mMessageSubscriptionManager.get();
    object.mResourceManager = mResourceManager.get();
    // Runs after this class's own fields are set, so the superclass fields are filled last.
    supertype.injectMembers(object);
  }
}
