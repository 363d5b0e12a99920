/*
 * Dagger binding that builds NewsDetailFragment objects and fills their injected fields. The
 * Linker calls attach first to look up one binding per dependency plus the members binding of
 * InjectingFragment, and getDependencies then reports all four as members-injection dependencies.
 * After that, get creates a new fragment on each call and passes it through injectMembers.
 * injectMembers copies one value from each dependency binding into the matching protected field,
 * then lets the superclass binding inject the inherited fields. Calling get or injectMembers
 * before attach would dereference null binding fields.
 */
package com.tordevio.app.news;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates {@link NewsDetailFragment} instances and
 * injects their annotated fields.
 */
public final class NewsDetailFragment$$InjectAdapter
    extends Binding<NewsDetailFragment>
    implements Provider<NewsDetailFragment>, MembersInjector<NewsDetailFragment> {

  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingFragment> supertype;

  /**
   * Passes a provide key and a "members/" key for NewsDetailFragment. get() returns a new instance
   * on every call.
   */
  public NewsDetailFragment$$InjectAdapter() {
    super("com.tordevio.app.news.NewsDetailFragment", "members/com.tordevio.app.news.NewsDetailFragment", false, NewsDetailFragment.class);
  }

   @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", NewsDetailFragment.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", NewsDetailFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", NewsDetailFragment.class, getClass().getClassLoader());
    // Uses the "members/" key, so this binding injects the fields InjectingFragment declares
    // rather than providing an instance.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", NewsDetailFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four are listed as members-injection dependencies because each is used only in
    // injectMembers.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public NewsDetailFragment get() {
    NewsDetailFragment result = new NewsDetailFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NewsDetailFragment object) {
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    // Superclass fields are injected after this class's own fields, so both levels are filled
    // before get returns.
    supertype.injectMembers(object);
  }

}
