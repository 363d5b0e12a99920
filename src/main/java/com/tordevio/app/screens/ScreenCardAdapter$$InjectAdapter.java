package com.tordevio.app.screens;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding between the members of a class and the keys they depend upon.
 */
public final class ScreenCardAdapter$$InjectAdapter extends Binding<ScreenCardAdapter> implements
    MembersInjector<ScreenCardAdapter> {
  private Binding<IConfig> mConfig;

  /** Creates a binding to the class, supplying that for {@code injectMembers()} injection. */
  public ScreenCardAdapter$$InjectAdapter() {
    // A null provide key means this class can only have its members injected. It is never built
    // through the graph.
    super(null, "members/com.tordevio.app.screens.ScreenCardAdapter", false, ScreenCardAdapter.class);
  }

  /** Requests a binding from the linker for each dependency. */
  @Override
  public void attach(Linker linker) {
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", ScreenCardAdapter.class,
        getClass().getClassLoader());
  }

  /** Retrieve the injectable dependencies for this binding. */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // mConfig is the only dependency, and no superclass members are injected.
    injectMembersBindings.add(mConfig);
  }

  /** Injects any {@code @Inject} annotated fields in the given instance. */
  @Override
  public void injectMembers(ScreenCardAdapter object) {
    object.mConfig = mConfig.get();
  }
}
