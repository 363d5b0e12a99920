package com.tordevio.app.dashboard;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.sdk.loads.PayrollManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link PayrollFragment}'s members.
 */
public final class PayrollFragment$$InjectAdapter
  extends Binding<PayrollFragment>
  implements Provider<PayrollFragment>, MembersInjector<PayrollFragment> {
  /**
   * These bindings are resolved in attach and must be linked before get or injectMembers is used.
   */
  private Binding<PayrollManager> mPayrollManager;
  private Binding<ImageLoader> mImageLoader;
  private Binding<DashboardFragment> supertype;

  /**
   * The false flag makes this a non-singleton binding, so each get() returns a new fragment.
   */
  public PayrollFragment$$InjectAdapter() {
    super("com.tordevio.app.dashboard.PayrollFragment", "members/com.tordevio.app.dashboard.PayrollFragment", false, PayrollFragment.class);
  }

  /**
   * A {@code Binding<T>} is responsible for resolving its dependencies with a {@link
   * Linker} when it is first created. It is an error to attempt to use a binding
   * before its dependencies are linked.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mPayrollManager = (Binding<PayrollManager>)linker.requestBinding("com.tordevio.sdk.loads.PayrollManager", PayrollFragment.class, getClass().getClassLoader());
    mImageLoader = (Binding<ImageLoader>)linker.requestBinding("com.android.volley.toolbox.ImageLoader", PayrollFragment.class, getClass().getClassLoader());
    // The "members/" key asks only for DashboardFragment's field injector. No DashboardFragment
    // instance is provided.
    supertype = (Binding<DashboardFragment>)linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", PayrollFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Add this binding's direct dependencies.
   * This method is invoked by the linker after all bindings have had {@code attach} called.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPayrollManager);
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PayrollFragment get() {
    // A new instance is built with the no-argument constructor and then receives the same field
    // injection as an existing fragment.
    PayrollFragment result = new PayrollFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@literal @}{@code Inject} annotated fields in the given instance,
   * as well as any supertype's fields.
   */
  @Override
  public void injectMembers(PayrollFragment object) {
    // This class's fields are set first, then DashboardFragment's fields through the supertype
    // binding.
    object.mPayrollManager = mPayrollManager.get();
    object.mImageLoader = mImageLoader.get();
    supertype.injectMembers(object);
  }

}
