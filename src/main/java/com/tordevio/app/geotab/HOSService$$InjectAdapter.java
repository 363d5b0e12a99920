/*
 * Dagger binding that creates HOSService instances and fills their injected fields. The linker
 * first calls attach to resolve bindings for InMotionDetector, EventBus and the members of the
 * InjectingService supertype. getDependencies reports all three as member-injection dependencies
 * so the graph can check them. get builds a service with the no-argument constructor and then runs
 * injectMembers, which sets the two fields and hands off to the supertype binding.
 */
package com.tordevio.app.geotab;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class HOSService$$InjectAdapter extends Binding<HOSService> implements Provider<HOSService>, MembersInjector<HOSService> {
  private Binding<InMotionDetector> mInMotionDetector;
  private Binding<EventBus> mEventBus;
  private Binding<InjectingService> supertype;

  public HOSService$$InjectAdapter() {
    // The provider key is the class name, and the members key adds the members/ prefix;
    // NOT_SINGLETON makes each get call return a new service.
    super("com.tordevio.app.geotab.HOSService", "members/com.tordevio.app.geotab.HOSService", NOT_SINGLETON, HOSService.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mInMotionDetector = (Binding<InMotionDetector>)linker.requestBinding("com.tordevio.app.inmotion.InMotionDetector", HOSService.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", HOSService.class, getClass().getClassLoader());
    supertype = (Binding<InjectingService>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingService", HOSService.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mInMotionDetector);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(supertype);
  }

  @Override public HOSService get() {
    HOSService result = new HOSService();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(HOSService object) {
    object.mInMotionDetector = mInMotionDetector.get();
    object.mEventBus = mEventBus.get();
    // Supertype injection runs after this class's own two fields are set, so fields declared in
    // InjectingService are filled last.
    supertype.injectMembers(object);
  }

}
