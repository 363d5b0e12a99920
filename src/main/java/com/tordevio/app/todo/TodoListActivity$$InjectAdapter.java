package com.tordevio.app.todo;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.loads.TodoManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class TodoListActivity$$InjectAdapter extends Binding<TodoListActivity> implements Provider<TodoListActivity>, MembersInjector<TodoListActivity> {
  private Binding<TodoManager> mTodoManager;
  private Binding<ConversationManager> mConversationManager;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public TodoListActivity$$InjectAdapter() {
    // The first key is used to provide the activity and the "members/" key to inject only its
    // fields; false marks the binding as not a singleton, so each get builds a new activity.
    super("com.tordevio.app.todo.TodoListActivity", "members/com.tordevio.app.todo.TodoListActivity", false, TodoListActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mTodoManager = (Binding<TodoManager>) linker.requestBinding("com.tordevio.sdk.loads.TodoManager", TodoListActivity.class, getClass().getClassLoader());
    mConversationManager = (Binding<ConversationManager>) linker.requestBinding("com.tordevio.sdk.messaging.ConversationManager", TodoListActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", TodoListActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", TodoListActivity.class, getClass().getClassLoader());
    // The "members/" key asks for the superclass's field injector rather than a way to construct
    // it; the false flag lets that superclass have no injected fields of its own.
    supertype = (Binding<InjectingActionBarDrawerActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", TodoListActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set and none into the get set, because get uses the
    // no-argument constructor and all the work happens in injectMembers.
    injectMembersBindings.add(mTodoManager);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TodoListActivity get() {
    TodoListActivity result = new TodoListActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TodoListActivity object) {
    object.mTodoManager = mTodoManager.get();
    object.mConversationManager = mConversationManager.get();
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
    // Subclass fields are set first and the superclass's fields after, on the same object.
    supertype.injectMembers(object);
  }

}
