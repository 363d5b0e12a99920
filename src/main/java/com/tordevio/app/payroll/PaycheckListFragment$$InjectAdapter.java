package com.tordevio.app.payroll;

import com.tordevio.sdk.loads.PayrollManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.tordevio.app.payroll.PaycheckListFragment}'s
 * constructor, fields and methods.
 */
public final class PaycheckListFragment$$InjectAdapter extends Binding<PaycheckListFragment>
    implements Provider<PaycheckListFragment>, MembersInjector<PaycheckListFragment> {
  private Binding<PayrollManager> mPayrollManager;
  private Binding<IConfig> mConfig;
  /**
   * Links InjectingFragment's members, so the superclass's fields are injected too.
   */
  private Binding<InjectingFragment> supertype;

  public PaycheckListFragment$$InjectAdapter() {
    // Both keys use the fully qualified class name, and the "members/" key is for field injection.
    // false means no singleton.
    super("com.tordevio.app.payroll.PaycheckListFragment", "members/com.tordevio.app.payroll.PaycheckListFragment", false, PaycheckListFragment.class);
  }

  /**
   * Used internally by Dagger to link bindings/providers together at runtime
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // The strings must equal the fully qualified type names, or the binding lookup fails.
    mPayrollManager = (Binding<PayrollManager>)linker.requestBinding("com.tordevio.sdk.loads.PayrollManager", PaycheckListFragment.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", PaycheckListFragment.class, getClass().getClassLoader());
    // The superclass isn't required to declare injected fields.
    supertype = (Binding<InjectingFragment>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", PaycheckListFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally by Dagger to retrieve the list of dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPayrollManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-initialized instance of {@link com.tordevio.app.payroll.PaycheckListFragment}.
   * Complete injection has already been performed.
   */
  @Override public PaycheckListFragment get() {
    // Every call builds a new fragment.
    PaycheckListFragment result = new PaycheckListFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects this binding's dependencies into {@code object}'s fields.
   */
  @Override public void injectMembers(PaycheckListFragment object) {
    object.mPayrollManager = mPayrollManager.get();
    object.mConfig = mConfig.get();
    // Subclass fields are assigned before the superclass's.
    supertype.injectMembers(object);
  }

}
