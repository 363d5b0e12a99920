/*
 * Lets Dagger create and inject an ImagePreviewActivity. attach resolves a binding for IConfig,
 * one for the Document named current, and one for the superclass's field injection.
 * getDependencies exposes all three so the graph can check them when linking. get and
 * injectMembers then read those bindings, which attach must have set first. No binding feeds the
 * constructor, so get() only calls the no-argument constructor and then injects fields.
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

public final class ImagePreviewActivity$$InjectAdapter extends Binding<ImagePreviewActivity> implements Provider<ImagePreviewActivity>, MembersInjector<ImagePreviewActivity> {
  private Binding<IConfig> mConfig;
  private Binding<Document> mDocument;
  private Binding<InjectingActionBarActivity> supertype;

  public ImagePreviewActivity$$InjectAdapter() {
    super("com.tordevio.app.scanning.ImagePreviewActivity", "members/com.tordevio.app.scanning.ImagePreviewActivity", false, ImagePreviewActivity.class);
  }

  @Override public void attach(Linker linker) {
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", ImagePreviewActivity.class, getClass().getClassLoader());
    mDocument = (Binding<Document>)linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", ImagePreviewActivity.class, getClass().getClassLoader());
    // The members/ prefix asks only for InjectingActionBarActivity's field injection, not for a
    // way to construct one.
    supertype = (Binding<InjectingActionBarActivity>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingActionBarActivity", ImagePreviewActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(supertype);
  }

  @Override public ImagePreviewActivity get() {
    ImagePreviewActivity result = new ImagePreviewActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ImagePreviewActivity object) {
    // Fields are assigned directly rather than through setters, so they must stay visible within
    // this package.
    object.mConfig = mConfig.get();
    object.mDocument = mDocument.get();
    // The superclass is injected last, after both of this activity's fields are set.
    supertype.injectMembers(object);
  }

}
