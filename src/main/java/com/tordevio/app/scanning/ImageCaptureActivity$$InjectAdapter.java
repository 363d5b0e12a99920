/*
 * Supplies the dependency-injection graph with ImageCaptureActivity instances and fills the
 * activity's injected fields. The linker first calls attach to resolve one binding per injected
 * field plus the superclass's members binding, so attach must run before get or injectMembers,
 * which read those bindings. Injection copies each resolved value into the matching field and then
 * lets the InjectingActivity binding inject the inherited members.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingActivity;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ImageCaptureActivity$$InjectAdapter extends Binding<ImageCaptureActivity> implements Provider<ImageCaptureActivity>, MembersInjector<ImageCaptureActivity> {
  private Binding<IConfig> mConfig;
  private Binding<Document> mDocument;
  private Binding<Lazy<DocumentPage>> mDocumentPage;
  private Binding<InjectingActivity> supertype;

  /**
   * Registers both the provision key and the members-injection key for the activity; the false
   * flag marks it as not a singleton, so each get builds a new instance.
   */
  public ImageCaptureActivity$$InjectAdapter() {
    super("com.tordevio.app.scanning.ImageCaptureActivity", "members/com.tordevio.app.scanning.ImageCaptureActivity", false, ImageCaptureActivity.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", ImageCaptureActivity.class, getClass().getClassLoader());
    // The key carries the Named qualifier, so only the Document bound as "current" satisfies this
    // field.
    mDocument = (Binding<Document>)linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ImageCaptureActivity.class, getClass().getClassLoader());
    mDocumentPage = (Binding<Lazy<DocumentPage>>)linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentPage>", ImageCaptureActivity.class, getClass().getClassLoader());
    supertype = (Binding<InjectingActivity>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActivity", ImageCaptureActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * All four bindings go into the members-injection set and none into the get set, because the
   * activity is built through its no-argument constructor.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(mDocumentPage);
    injectMembersBindings.add(supertype);
  }

  @Override public ImageCaptureActivity get() {
    ImageCaptureActivity result = new ImageCaptureActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ImageCaptureActivity object) {
    object.mConfig = mConfig.get();
    object.mDocument = mDocument.get();
    object.mDocumentPage = mDocumentPage.get();
    // Fields declared on this class are set first, then the superclass binding injects the members
    // InjectingActivity declares.
    supertype.injectMembers(object);
  }

}
