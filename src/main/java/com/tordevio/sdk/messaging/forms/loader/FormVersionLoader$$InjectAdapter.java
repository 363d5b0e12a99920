/*
 * Injects a FormVersionLoader's session and config fields. attach looks up the DaoSession binding
 * under the messaging-session name and the IConfig binding without a qualifier. getDependencies
 * registers both for member injection. injectMembers writes each binding's value into the loader,
 * which requires attach to have been called before.
 */
package com.tordevio.sdk.messaging.forms.loader;

import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of {@link FormVersionLoader}.
 *
 */
public final class FormVersionLoader$$InjectAdapter
    extends Binding<FormVersionLoader>
    implements MembersInjector<FormVersionLoader> {
  private Binding<DaoSession> mSession;
  private Binding<IConfig> mConfig;

  public FormVersionLoader$$InjectAdapter() {
    // With no provide key and only the members key, this binding cannot create loaders; it only
    // fills fields of existing ones and is not a singleton.
    super(null, "members/com.tordevio.sdk.messaging.forms.loader.FormVersionLoader", false, FormVersionLoader.class);
  }

  @Override
  public void attach(Linker linker) {
    mSession = (Binding<DaoSession>)linker.requestBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession", FormVersionLoader.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", FormVersionLoader.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mSession);
    injectMembersBindings.add(mConfig);
  }

  @Override
  public void injectMembers(FormVersionLoader object) {
    object.mSession = mSession.get();
    object.mConfig = mConfig.get();
  }

}
