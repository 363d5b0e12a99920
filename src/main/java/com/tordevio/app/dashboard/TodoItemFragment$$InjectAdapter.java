package com.tordevio.app.dashboard;

import com.tordevio.sdk.scanning.DocumentManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link TodoItemFragment}'s members.
 */
public final class TodoItemFragment$$InjectAdapter
  extends Binding<TodoItemFragment>
  implements Provider<TodoItemFragment>, MembersInjector<TodoItemFragment> {
  private Binding<DocumentManager> mDocumentManager;
  private Binding<DashboardFragment> supertype;

  /**
   * The false flag makes this a non-singleton binding, so each get() creates a new fragment.
   */
  public TodoItemFragment$$InjectAdapter() {
    super("com.tordevio.app.dashboard.TodoItemFragment", "members/com.tordevio.app.dashboard.TodoItemFragment", false, TodoItemFragment.class);
  }

  /**
   * A {@code Binding<T>} is responsible for resolving its dependencies with a {@link
   * Linker} when it is first created. It is an error to attempt to use a binding
   * before its dependencies are linked.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mDocumentManager = (Binding<DocumentManager>)linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", TodoItemFragment.class, getClass().getClassLoader());
    // The "members/" key requests only DashboardFragment's field injector, not a provider of that
    // type.
    supertype = (Binding<DashboardFragment>)linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", TodoItemFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Add this binding's direct dependencies.
   * This method is invoked by the linker after all bindings have had {@code attach} called.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TodoItemFragment get() {
    // Builds the fragment with its no-argument constructor, then injects it exactly as
    // injectMembers does for an existing one.
    TodoItemFragment result = new TodoItemFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@literal @}{@code Inject} annotated fields in the given instance,
   * as well as any supertype's fields.
   */
  @Override
  public void injectMembers(TodoItemFragment object) {
    // This class's field is set first, then the supertype binding fills DashboardFragment's
    // fields.
    object.mDocumentManager = mDocumentManager.get();
    supertype.injectMembers(object);
  }

}
