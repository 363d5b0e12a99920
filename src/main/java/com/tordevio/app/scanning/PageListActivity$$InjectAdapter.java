/*
 * Wires PageListActivity into Dagger's graph. It holds the most dependencies of these adapters:
 * the current Document, a lazily built DocumentPage, DocumentManager, RescanManager, IConfig and
 * the Named batch list of Documents. attach fills the seven binding fields, and getDependencies
 * reports them so the graph can check them. injectMembers copies each provided value onto the
 * activity and then hands off to the superclass binding. get() creates the activity with its
 * no-argument constructor and runs injectMembers, so every call gives a fresh activity.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.List;
import java.util.Set;

import javax.inject.Provider;

public final class PageListActivity$$InjectAdapter extends Binding<PageListActivity> implements Provider<PageListActivity>, MembersInjector<PageListActivity> {
  private Binding<Document> mDocument;
  private Binding<Lazy<DocumentPage>> mDocumentPage;
  private Binding<DocumentManager> mDocumentManager;
  private Binding<RescanManager> mRescanManager;
  private Binding<IConfig> mConfig;
  private Binding<List<Document>> mBatch;
  private Binding<InjectingActionBarActivity> supertype;

  public PageListActivity$$InjectAdapter() {
    super("com.tordevio.app.scanning.PageListActivity", "members/com.tordevio.app.scanning.PageListActivity", false, PageListActivity.class);
  }

  @Override public void attach(Linker linker) {
    mDocument = (Binding<Document>)linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", PageListActivity.class, getClass().getClassLoader());
    // Lazy delays building the DocumentPage until the activity first calls get() on the wrapper;
    // later calls return the same page.
    mDocumentPage = (Binding<Lazy<DocumentPage>>)linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentPage>", PageListActivity.class, getClass().getClassLoader());
    mDocumentManager = (Binding<DocumentManager>)linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", PageListActivity.class, getClass().getClassLoader());
    mRescanManager = (Binding<RescanManager>)linker.requestBinding("com.tordevio.sdk.scanning.RescanManager", PageListActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", PageListActivity.class, getClass().getClassLoader());
    // Named batch: a List of Documents bound apart from the single Document named current, so
    // changing either binding leaves the other untouched.
    mBatch = (Binding<List<Document>>)linker.requestBinding("@javax.inject.Named(value=batch)/java.util.List<com.tordevio.sdk.scanning.Document>", PageListActivity.class, getClass().getClassLoader());
    supertype = (Binding<InjectingActionBarActivity>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", PageListActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * All seven bindings go into the field-injection set and none into the constructor set, since
   * the constructor takes no injected arguments.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(mDocumentPage);
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mBatch);
    injectMembersBindings.add(supertype);
  }

  @Override public PageListActivity get() {
    PageListActivity result = new PageListActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(PageListActivity object) {
    object.mDocument = mDocument.get();
    // This stores the Lazy wrapper itself, not a DocumentPage, so no page is built at injection
    // time.
    object.mDocumentPage = mDocumentPage.get();
    object.mDocumentManager = mDocumentManager.get();
    object.mRescanManager = mRescanManager.get();
    object.mConfig = mConfig.get();
    object.mBatch = mBatch.get();
    // The superclass runs after all six own fields are set.
    supertype.injectMembers(object);
  }

}
