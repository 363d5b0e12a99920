package com.tordevio.app.payroll;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.loads.PayrollManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link com.tordevio.app.payroll.PaycheckListActivity}'s
 * constructor, fields and methods.
 */
public final class PaycheckListActivity$$InjectAdapter extends Binding<PaycheckListActivity>
    implements Provider<PaycheckListActivity>, MembersInjector<PaycheckListActivity> {
  private Binding<PayrollManager> mPayrollManager;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;
  /**
   * Links the superclass members, so fields declared in InjectingActionBarDrawerActivity are
   * injected as well.
   */
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public PaycheckListActivity$$InjectAdapter() {
    // The keys are the class's fully qualified name. The "members/" form covers field injection
    // only. false marks it as not a singleton.
    super("com.tordevio.app.payroll.PaycheckListActivity", "members/com.tordevio.app.payroll.PaycheckListActivity", false, PaycheckListActivity.class);
  }

  /**
   * Used internally by Dagger to link bindings/providers together at runtime
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // These keys must match the fully qualified type names. Renaming or moving a type means
    // changing the string here.
    mPayrollManager = (Binding<PayrollManager>)linker.requestBinding("com.tordevio.sdk.loads.PayrollManager", PaycheckListActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", PaycheckListActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", PaycheckListActivity.class, getClass().getClassLoader());
    // The superclass may declare no injected fields, so its members binding isn't required to have
    // any.
    supertype = (Binding<InjectingActionBarDrawerActivity>)linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", PaycheckListActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally by Dagger to retrieve the list of dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPayrollManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-initialized instance of {@link com.tordevio.app.payroll.PaycheckListActivity}.
   * Complete injection has already been performed.
   */
  @Override public PaycheckListActivity get() {
    // Every call builds a new instance.
    PaycheckListActivity result = new PaycheckListActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects this binding's dependencies into {@code object}'s fields.
   */
  @Override public void injectMembers(PaycheckListActivity object) {
    object.mPayrollManager = mPayrollManager.get();
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
    // This class's fields are set first, then the superclass's.
    supertype.injectMembers(object);
  }

}
