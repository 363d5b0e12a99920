/*
 * Dagger binding that creates HOSActivity instances and fills their injected fields. attach asks
 * the linker for the detector binding and for the supertype's members binding, and getDependencies
 * reports both so the object graph can be checked. injectMembers sets mInMotionDetector and then
 * hands the object to the supertype binding, so inherited injected fields are filled too. attach
 * must run before get or injectMembers, because both binding fields are null until then.
 */
package com.tordevio.app.geotab;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.inmotion.InMotionDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HOSActivity$$InjectAdapter extends Binding<HOSActivity> 
  implements Provider<HOSActivity>, MembersInjector<HOSActivity> {
  private Binding<InMotionDetector> mInMotionDetector;
  private Binding<InjectingActionBarMotionActivity> supertype;

  public HOSActivity$$InjectAdapter() {
    // The provide key is the class name and the members key is that name with a "members/" prefix;
    // false marks the binding as not a singleton.
    super("com.tordevio.app.geotab.HOSActivity", "members/com.tordevio.app.geotab.HOSActivity", false, HOSActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mInMotionDetector = (Binding<InMotionDetector>) linker.requestBinding("com.tordevio.app.inmotion.InMotionDetector", HOSActivity.class, getClass().getClassLoader());
    // Requested by its members key, so only the supertype's field injection is delegated; no
    // supertype instance is ever provided.
    supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", HOSActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mInMotionDetector);
    injectMembersBindings.add(supertype);
  }

  @Override
  public HOSActivity get() {
    HOSActivity result = new HOSActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HOSActivity object) {
    object.mInMotionDetector = mInMotionDetector.get();
    // Fills this class's field first, then the fields declared in the parent class.
    supertype.injectMembers(object);
  }

}
