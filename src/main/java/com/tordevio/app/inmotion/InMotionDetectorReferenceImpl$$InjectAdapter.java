/*
 * Lets the Dagger object graph build and field-inject InMotionDetectorReferenceImpl. attach
 * resolves the EventBus binding first, and get and injectMembers then read that binding, so attach
 * must run before either of them.
 */
package com.tordevio.app.inmotion;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class InMotionDetectorReferenceImpl$$InjectAdapter extends Binding<InMotionDetectorReferenceImpl>
                                                                implements Provider<InMotionDetectorReferenceImpl>, MembersInjector<InMotionDetectorReferenceImpl> {
  private Binding<EventBus> mEventBus;

  public InMotionDetectorReferenceImpl$$InjectAdapter() {
    // Passes the provision key and the members-injection key; the true flag registers the class as
    // a singleton binding.
    super("com.tordevio.app.inmotion.InMotionDetectorReferenceImpl", "members/com.tordevio.app.inmotion.InMotionDetectorReferenceImpl", true, InMotionDetectorReferenceImpl.class);
  }

  @Override
  public void attach(Linker linker) {
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", InMotionDetectorReferenceImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The bus is reported only as a members dependency because construction takes no arguments.
    injectMembersBindings.add(mEventBus);
  }

  @Override
  public InMotionDetectorReferenceImpl get() {
    // Built with the no-argument constructor, so mEventBus is the only field filled on this path.
    InMotionDetectorReferenceImpl result = new InMotionDetectorReferenceImpl();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(InMotionDetectorReferenceImpl object) {
    object.mEventBus = mEventBus.get();
  }

}
