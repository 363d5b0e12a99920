package com.tordevio.sdk.messaging.forms.loader;

import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@code members/com.tordevio.sdk.messaging.forms.loader.TodoCompletionsLoader}
 */
public final class TodoCompletionsLoader$$InjectAdapter
  extends Binding<TodoCompletionsLoader>
  implements MembersInjector<TodoCompletionsLoader> {

  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;

  public TodoCompletionsLoader$$InjectAdapter() {
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.TodoCompletionsLoader",
        false,
        TodoCompletionsLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    // This must resolve to the DaoSession provided under the "messaging-session" name.
    mSession = (Binding<DaoSession>) linker
        .requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession",
            TodoCompletionsLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig",
        TodoCompletionsLoader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(TodoCompletionsLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
  }

}
