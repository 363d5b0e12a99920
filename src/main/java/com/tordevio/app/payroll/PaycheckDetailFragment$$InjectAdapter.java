/*
 * Builds and fills PaycheckDetailFragment instances for Dagger. attach asks the linker for the
 * IConfig, PayrollManager and EventBus bindings and for the members binding of InjectingFragment,
 * and getDependencies reports those four. injectMembers copies each provided value into the
 * fragment's fields and then hands the object to the superclass binding. attach must run before
 * get or injectMembers, because the binding fields start as null.
 */
package com.tordevio.app.payroll;

import com.tordevio.sdk.loads.PayrollManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code PaycheckDetailFragment}'s members.
 */
public final class PaycheckDetailFragment$$InjectAdapter extends Binding<PaycheckDetailFragment>
    implements Provider<PaycheckDetailFragment>, MembersInjector<PaycheckDetailFragment> {
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;
  private Binding<PayrollManager> mPayrollManager;
  private Binding<InjectingFragment> supertype;

  public PaycheckDetailFragment$$InjectAdapter() {
    // Passes the provide key and the members-injection key for the fragment; false marks the
    // binding as not a singleton.
    super("com.tordevio.app.payroll.PaycheckDetailFragment", "members/com.tordevio.app.payroll.PaycheckDetailFragment", false, PaycheckDetailFragment.class);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", PaycheckDetailFragment.class, getClass().getClassLoader());
    mPayrollManager = (Binding<PayrollManager>) linker.requestBinding("com.tordevio.sdk.loads.PayrollManager", PaycheckDetailFragment.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", PaycheckDetailFragment.class, getClass().getClassLoader());
    // Links the superclass members too, so fields declared in InjectingFragment are filled by the
    // same injectMembers call.
    supertype = (Binding<InjectingFragment>) linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", PaycheckDetailFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to link bindings/providers together.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into the members set and none into the get set, since they serve only
    // field injection.
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mPayrollManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PaycheckDetailFragment get() {
    // get uses the no-argument constructor, so no fragment arguments are set here; newInstance is
    // the path that attaches the item.
    PaycheckDetailFragment result = new PaycheckDetailFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PaycheckDetailFragment object) {
    object.mConfig = mConfig.get();
    object.mPayrollManager = mPayrollManager.get();
    object.mEventBus = mEventBus.get();
    supertype.injectMembers(object);
  }

}
