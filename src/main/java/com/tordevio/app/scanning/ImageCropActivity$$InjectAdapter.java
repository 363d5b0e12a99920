/*
 * Dagger binding for ImageCropActivity. attach resolves bindings for the current Document, the
 * DocumentManager and the members of InjectingActionBarActivity; injectMembers copies the first
 * two into the activity's fields and then hands the activity to the supertype binding. get builds
 * an activity with its no-argument constructor and injects it.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.util.inject.InjectingActionBarActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ImageCropActivity$$InjectAdapter extends Binding<ImageCropActivity> implements Provider<ImageCropActivity>, MembersInjector<ImageCropActivity> {
  private Binding<Document> mDocument;
  private Binding<DocumentManager> mDocumentManager;
  private Binding<InjectingActionBarActivity> supertype;

  public ImageCropActivity$$InjectAdapter() {
    // The keys name the provided type and its members binding; false marks it as not a singleton.
    super("com.tordevio.app.scanning.ImageCropActivity", "members/com.tordevio.app.scanning.ImageCropActivity", false, ImageCropActivity.class);
  }

  @Override public void attach(Linker linker) {
    // The Document is requested under the @Named("current") qualifier, not as a plain Document.
    mDocument = (Binding<Document>)linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ImageCropActivity.class, getClass().getClassLoader());
    mDocumentManager = (Binding<DocumentManager>)linker.requestBinding("com.tordevio.sdk.scanning.DocumentManager", ImageCropActivity.class, getClass().getClassLoader());
    supertype = (Binding<InjectingActionBarActivity>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", ImageCropActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * All three are members-injection dependencies; constructing the activity needs nothing.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(supertype);
  }

  @Override public ImageCropActivity get() {
    ImageCropActivity result = new ImageCropActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ImageCropActivity object) {
    object.mDocument = mDocument.get();
    object.mDocumentManager = mDocumentManager.get();
    // Superclass fields are injected after this class's own two.
    supertype.injectMembers(object);
  }

}
