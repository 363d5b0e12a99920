package com.tordevio.app.todo;

import com.tordevio.sdk.loads.TodoManager;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TodoListFragment$$InjectAdapter extends Binding<TodoListFragment> implements Provider<TodoListFragment>, MembersInjector<TodoListFragment> {
  private Binding<TodoManager> mTodoManager;
  private Binding<DocumentManager> mDocumentManager;
  private Binding<IConfig> mConfig;
  private Binding<InjectingFragment> supertype;

  public TodoListFragment$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get returns a new fragment.
    super("com.tordevio.app.todo.TodoListFragment", "members/com.tordevio.app.todo.TodoListFragment", false, TodoListFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mTodoManager = (Binding<TodoManager>) linker.requestBinding("com.tordevio.sdk.loads.TodoManager", TodoListFragment.class, getClass().getClassLoader());
    mDocumentManager = (Binding<DocumentManager>) linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", TodoListFragment.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", TodoListFragment.class, getClass().getClassLoader());
    // The "members/" key requests only field injection for the superclass; false allows that
    // superclass to have no injected fields.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", TodoListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All bindings are members bindings, because get only calls the no-argument constructor and
    // then injectMembers.
    injectMembersBindings.add(mTodoManager);
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TodoListFragment get() {
    TodoListFragment result = new TodoListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TodoListFragment object) {
    object.mTodoManager = mTodoManager.get();
    object.mDocumentManager = mDocumentManager.get();
    object.mConfig = mConfig.get();
    // The superclass's fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
