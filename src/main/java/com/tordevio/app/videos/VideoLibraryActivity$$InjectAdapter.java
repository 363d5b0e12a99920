/*
 * Lets Dagger create and inject VideoLibraryActivity. attach asks the linker for the IConfig and
 * ConversationManager bindings and for the members-only binding of the parent activity class.
 * getDependencies reports all three as member-injection needs. get builds an instance with the
 * no-argument constructor and then calls injectMembers, which fills both fields and hands the same
 * object to the parent's binding. attach must run before get or injectMembers, because the binding
 * fields stay null until then.
 */
package com.tordevio.app.videos;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class VideoLibraryActivity$$InjectAdapter extends Binding<VideoLibraryActivity> implements Provider<VideoLibraryActivity>, MembersInjector<VideoLibraryActivity> {
  private Binding<IConfig> mConfig;
  private Binding<ConversationManager> mConversationManager;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public VideoLibraryActivity$$InjectAdapter() {
    // The first key serves get and the "members/" key serves injectMembers; false marks the
    // binding as not a singleton.
    super("com.tordevio.app.videos.VideoLibraryActivity", "members/com.tordevio.app.videos.VideoLibraryActivity", false, VideoLibraryActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", VideoLibraryActivity.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", VideoLibraryActivity.class, getClass().getClassLoader());
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", VideoLibraryActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public VideoLibraryActivity get() {
    VideoLibraryActivity result = new VideoLibraryActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(VideoLibraryActivity object) {
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    supertype.injectMembers(object);
  }

}
