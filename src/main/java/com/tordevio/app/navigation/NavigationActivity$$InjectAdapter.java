/*
 * Lets Dagger build NavigationActivity instances and fill their injected fields. attach must run
 * first: it looks up a binding for each of the five field types plus one for the superclass's
 * members, and getDependencies reports all six as member-injection needs so the graph can link
 * them. get constructs an activity and hands it to injectMembers, which copies each binding's
 * value into the matching field and then lets the superclass binding fill the inherited ones.
 */
package com.tordevio.app.navigation;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<NavigationActivity>} implementation which provides and
 * injects {@code NavigationActivity} instances for Dagger.
 */
public final class NavigationActivity$$InjectAdapter extends Binding<NavigationActivity>
    implements Provider<NavigationActivity>, MembersInjector<NavigationActivity> {
  /**
   * These stay null until attach runs, so get and injectMembers depend on attach having been
   * called.
   */
  private Binding<EventBus> mEventBus;
  private Binding<LoadManager> mLoadManager;
  private Binding<ConversationManager> mConversationManager;
  private Binding<SearchManager> mSearchManager;
  private Binding<PDEManager> mPDEManager;
  private Binding<InjectingActionBarMotionActivity> supertype;

  /**
   * Creates a binding instance for {@link com.tordevio.app.navigation.NavigationActivity}.
   */
  public NavigationActivity$$InjectAdapter() {
    // The two strings are the key for providing instances and the key for member injection; false
    // marks the binding as not a singleton, so each get returns a new activity.
    super("com.tordevio.app.navigation.NavigationActivity", "members/com.tordevio.app.navigation.NavigationActivity", false, NavigationActivity.class);
  }

  /**
   * Links this {@code Binding<NavigationActivity>} to its dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Keys are fully qualified type names, looked up with this adapter's class loader, with
    // NavigationActivity named as the requester.
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", NavigationActivity.class, getClass().getClassLoader());
    mLoadManager = (Binding<LoadManager>) linker.requestBinding("com.tordevio.sdk.loads.LoadManager", NavigationActivity.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", NavigationActivity.class, getClass().getClassLoader());
    mSearchManager = (Binding<SearchManager>) linker.requestBinding("com.tordevio.app.navigation.SearchManager", NavigationActivity.class, getClass().getClassLoader());
    mPDEManager = (Binding<PDEManager>) linker.requestBinding("com.tordevio.app.navigation.PDEManager", NavigationActivity.class, getClass().getClassLoader());
    // The members/ prefix asks for the superclass's member injector rather than a provider, since
    // the base activity's own fields must be filled on this same object.
    supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", NavigationActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds this {@code Binding<NavigationActivity>}'s member-injection
   * dependencies to {@code injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mSearchManager);
    injectMembersBindings.add(mPDEManager);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully injected instance of {@code NavigationActivity}.
   */
  @Override
  public NavigationActivity get() {
    NavigationActivity result = new NavigationActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} annotated members of the given
   * {@code NavigationActivity} instance.
   */
  @Override
  public void injectMembers(NavigationActivity object) {
    object.mEventBus = mEventBus.get();
    object.mLoadManager = mLoadManager.get();
    object.mConversationManager = mConversationManager.get();
    object.mSearchManager = mSearchManager.get();
    object.mPDEManager = mPDEManager.get();
    supertype.injectMembers(object);
  }

}
