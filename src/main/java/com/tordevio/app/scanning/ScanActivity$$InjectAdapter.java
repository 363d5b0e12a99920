/*
 * Connects ScanActivity to Dagger's graph. attach resolves the Document named current,
 * LoadManager, IConfig, and the field-injection binding of InjectingActionBarDrawerActivity. That
 * superclass comes from the app package, unlike the other scanning screens, whose base types come
 * from the sdk. getDependencies reports the four bindings, and injectMembers fills three fields
 * and then lets the superclass fill its own. get() makes a new activity with the no-argument
 * constructor and injects it, so the binding is not a singleton.
 */
package com.tordevio.app.scanning;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ScanActivity$$InjectAdapter extends Binding<ScanActivity> implements Provider<ScanActivity>, MembersInjector<ScanActivity> {
  private Binding<Document> mDocument;
  private Binding<LoadManager> mLoadManager;
  private Binding<IConfig> mConfig;
  private Binding<InjectingActionBarDrawerActivity> supertype;

  public ScanActivity$$InjectAdapter() {
    super("com.tordevio.app.scanning.ScanActivity", "members/com.tordevio.app.scanning.ScanActivity", false, ScanActivity.class);
  }

  @Override public void attach(Linker linker) {
    mDocument = (Binding<Document>)linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ScanActivity.class, getClass().getClassLoader());
    mLoadManager = (Binding<LoadManager>)linker.requestBinding("com.tordevio.sdk.loads.LoadManager", ScanActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", ScanActivity.class, getClass().getClassLoader());
    // The members/ key requests only field injection for the drawer activity base class, not a way
    // to construct it.
    supertype = (Binding<InjectingActionBarDrawerActivity>)linker.requestBinding("members/com.tordevio.app.InjectingActionBarDrawerActivity", ScanActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * The constructor takes nothing, so the first set stays empty and all four bindings count as
   * field-injection dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override public ScanActivity get() {
    ScanActivity result = new ScanActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ScanActivity object) {
    object.mDocument = mDocument.get();
    object.mLoadManager = mLoadManager.get();
    object.mConfig = mConfig.get();
    // The superclass is injected last, after all three own fields are set.
    supertype.injectMembers(object);
  }

}
