/*
 * Builds VideoActivity instances for Dagger and fills their injected fields. attach must run
 * first, because it resolves the IConfig, ConversationManager and superclass member bindings that
 * get and injectMembers later read. get creates the activity and then injects it. injectMembers
 * sets the two fields declared on VideoActivity and then lets the InjectingFragmentActivity
 * members binding fill the fields inherited from that class.
 */
package com.tordevio.app;

import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragmentActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.tordevio.app.VideoActivity VideoActivity}.
 */
public final class VideoActivity$$InjectAdapter extends Binding<VideoActivity>
    implements Provider<VideoActivity>, MembersInjector<VideoActivity> {

  private Binding<IConfig> mConfig;

  private Binding<ConversationManager> mConversationManager;

  private Binding<InjectingFragmentActivity> supertype;

  public VideoActivity$$InjectAdapter() {
    // The first key is used to provide an instance and the second to inject members; false marks
    // the binding as not a singleton, so each get builds a new activity.
    super("com.tordevio.app.VideoActivity",
        "members/com.tordevio.app.VideoActivity",
        false,
        VideoActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding(
        "com.tordevio.sdk.util.IConfig", VideoActivity.class,
        getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>)linker
        .requestBinding("com.tordevio.sdk.messaging.ConversationManager",
        VideoActivity.class, getClass().getClassLoader());

    // The "members/" key asks for a binding that injects an existing InjectingFragmentActivity's
    // fields rather than constructing one.
    supertype = (Binding<InjectingFragmentActivity>) linker
        .requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragmentActivity",
            VideoActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set, and getBindings gets nothing, because the no-argument
    // constructor needs no dependencies.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public VideoActivity get() {
    VideoActivity result = new VideoActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(VideoActivity object) {
    // The own fields are set before the supertype pass, and each get call asks the bound provider
    // again.
    object.mConfig = mConfig.get();
    object.mConversationManager = mConversationManager.get();
    supertype.injectMembers(object);
  }

}
