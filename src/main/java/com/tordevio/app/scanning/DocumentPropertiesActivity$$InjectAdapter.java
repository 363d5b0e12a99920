/*
 * Connects DocumentPropertiesActivity to the Dagger object graph. attach asks the linker for
 * bindings of the Document named "current", the EventBus, the IConfig and the members of
 * InjectingActionBarMotionActivity. getDependencies reports those four as members-injection
 * dependencies. injectMembers copies the three values into the activity's fields and then hands
 * the object to the supertype binding. attach has to run before get or injectMembers, because the
 * binding fields stay null until then.
 */
package com.tordevio.app.scanning;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding} implementation that injects the members of its corresponding
 * type in addition to instantiating and injecting members for instances of its type.
 */
public final class DocumentPropertiesActivity$$InjectAdapter extends Binding<DocumentPropertiesActivity> implements Provider<DocumentPropertiesActivity>, MembersInjector<DocumentPropertiesActivity> {
  private Binding<Document> mDocument;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;
  private Binding<InjectingActionBarMotionActivity> supertype;

  public DocumentPropertiesActivity$$InjectAdapter() {
    // The first key is the provider key and the second the members-injection key; false marks the
    // binding as not a singleton.
    super("com.tordevio.app.scanning.DocumentPropertiesActivity", "members/com.tordevio.app.scanning.DocumentPropertiesActivity", false, DocumentPropertiesActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mDocument = (Binding<Document>) linker.requestBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", DocumentPropertiesActivity.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", DocumentPropertiesActivity.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", DocumentPropertiesActivity.class, getClass().getClassLoader());
    // The superclass is requested only by its members key, because this binding never constructs
    // it and only injects into it.
    supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", DocumentPropertiesActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mDocument);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DocumentPropertiesActivity get() {
    DocumentPropertiesActivity result = new DocumentPropertiesActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DocumentPropertiesActivity object) {
    object.mDocument = mDocument.get();
    object.mEventBus = mEventBus.get();
    object.mConfig = mConfig.get();
    // Superclass fields are filled after this class's own three fields.
    supertype.injectMembers(object);
  }

}
