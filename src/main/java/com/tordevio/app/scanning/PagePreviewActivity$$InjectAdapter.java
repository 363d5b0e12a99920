/*
 * Creates and injects PagePreviewActivity for Dagger. attach asks the Linker for IConfig, the
 * Document named current, and the field-injection binding of InjectingActionBarActivity.
 * getDependencies lists the same three so the graph can validate them. injectMembers sets both
 * fields and then delegates to the superclass binding. get() builds a new instance each time and
 * runs injectMembers on it. Both methods need attach to have run first.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PagePreviewActivity$$InjectAdapter extends Binding<PagePreviewActivity> implements Provider<PagePreviewActivity>, MembersInjector<PagePreviewActivity> {
  private Binding<IConfig> mConfig;
  private Binding<Document> mDocument;
  private Binding<InjectingActionBarActivity> supertype;

  public PagePreviewActivity$$InjectAdapter() {
    super("com.tordevio.app.scanning.PagePreviewActivity", "members/com.tordevio.app.scanning.PagePreviewActivity", false, PagePreviewActivity.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", PagePreviewActivity.class, getClass().getClassLoader());
    // The Named qualifier is part of the key, so this needs a Document bound as current; an
    // unqualified Document binding does not match.
    mDocument = (Binding<Document>)linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", PagePreviewActivity.class, getClass().getClassLoader());
    supertype = (Binding<InjectingActionBarActivity>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", PagePreviewActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * No bindings go into the constructor set, because get() uses the plain no-argument constructor.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(supertype);
  }

  @Override public PagePreviewActivity get() {
    PagePreviewActivity result = new PagePreviewActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PagePreviewActivity object) {
    object.mConfig = mConfig.get();
    object.mDocument = mDocument.get();
    // The superclass is injected after this class's fields, through the field-injection-only
    // binding.
    supertype.injectMembers(object);
  }

}
