/*
 * Lets the Dagger object graph build and fill an HOSFragment. attach resolves bindings for the two
 * injected fields and for DashboardFragment's members, getDependencies reports them, and get or
 * injectMembers uses them. attach must run before get or injectMembers, because the binding fields
 * stay null until then.
 */
package com.tordevio.app.dashboard;

import com.android.volley.toolbox.ImageLoader;
import com.tordevio.app.inmotion.InMotionDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HOSFragment$$InjectAdapter extends Binding<HOSFragment> implements Provider<HOSFragment>, MembersInjector<HOSFragment> {
  private Binding<InMotionDetector> mInMotionDetector;
  private Binding<ImageLoader> mImageLoader;
  private Binding<DashboardFragment> supertype;

  public HOSFragment$$InjectAdapter() {
    // The second key is the members-injection key. false keeps the binding from being a singleton,
    // so each get() returns a new fragment.
    super("com.tordevio.app.dashboard.HOSFragment", "members/com.tordevio.app.dashboard.HOSFragment", false, HOSFragment.class);
  }

  @Override public void attach(Linker linker) {
    mInMotionDetector = (Binding<InMotionDetector>) linker.requestBinding("com.tordevio.app.inmotion.InMotionDetector", HOSFragment.class, getClass().getClassLoader());
    mImageLoader = (Binding<ImageLoader>) linker.requestBinding("com.android.volley.toolbox.ImageLoader", HOSFragment.class, getClass().getClassLoader());
    supertype = (Binding<DashboardFragment>) linker.requestBinding("members/com.tordevio.app.dashboard.DashboardFragment", HOSFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mInMotionDetector);
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(supertype);
  }

  @Override public HOSFragment get() {
    HOSFragment result = new HOSFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Sets the subclass fields first, then hands the same object to the DashboardFragment binding so
   * inherited fields are set too. These direct assignments need the target fields to be
   * non-private.
   */
  @Override public void injectMembers(HOSFragment object) {
    object.mInMotionDetector = mInMotionDetector.get();
    object.mImageLoader = mImageLoader.get();
    supertype.injectMembers(object);
  }
}
