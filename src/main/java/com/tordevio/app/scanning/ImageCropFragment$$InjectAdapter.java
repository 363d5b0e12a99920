/*
 * Lets Dagger's object graph create and fill an ImageCropFragment. attach looks up one binding for
 * each injected field, plus the field-injection binding of InjectingFragment. getDependencies
 * reports those bindings to the graph, and get or injectMembers then reads them. attach must run
 * before either of these, or the binding fields are still null. The binding is not a singleton, so
 * each get() builds a new fragment with its no-argument constructor.
 */
package com.tordevio.app.scanning;

import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ImageCropFragment$$InjectAdapter extends Binding<ImageCropFragment> implements Provider<ImageCropFragment>, MembersInjector<ImageCropFragment> {
  private Binding<Document> mDocument;
  private Binding<IConfig> mConfig;
  private Binding<InjectingFragment> supertype;

  public ImageCropFragment$$InjectAdapter() {
    super("com.tordevio.app.scanning.ImageCropFragment", "members/com.tordevio.app.scanning.ImageCropFragment", false, ImageCropFragment.class);
  }

  @Override public void attach(Linker linker) {
    // The key carries the Named qualifier, so only a Document bound under the name current
    // satisfies it, not a plain Document binding.
    mDocument = (Binding<Document>)linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ImageCropFragment.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", ImageCropFragment.class, getClass().getClassLoader());
    supertype = (Binding<InjectingFragment>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingFragment", ImageCropFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override public ImageCropFragment get() {
    ImageCropFragment result = new ImageCropFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ImageCropFragment object) {
    object.mDocument = mDocument.get();
    object.mConfig = mConfig.get();
    // Superclass fields are filled after this class's own, through the field-injection-only
    // binding from attach.
    supertype.injectMembers(object);
  }

}
