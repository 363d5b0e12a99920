/*
 * Creates UploadService instances and injects their seven fields, then the InjectingService
 * members, from the object graph. attach looks up a binding for each field key and must run before
 * get or injectMembers, which read those bindings. get builds the service with its no-argument
 * constructor and then injects it, while injectMembers alone fills an existing service.
 */
package com.tordevio.sdk.scanning;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingService;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

import javax.inject.Provider;

public final class UploadService$$InjectAdapter extends Binding<UploadService> implements Provider<UploadService>, MembersInjector<UploadService> {
  private Binding<AuthManager> mAuthManager;
  private Binding<Lazy<DocumentManager>> mDocumentManager;
  private Binding<EventBus> mEventBus;
  private Binding<SessionManager> mSessionManager;
  private Binding<Class> mProgressActivity;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<IConfig> mConfig;
  private Binding<InjectingService> supertype;

  /**
   * The false marks it as not a singleton, so every get call returns a fresh UploadService.
   */
  public UploadService$$InjectAdapter() {
    super("com.tordevio.sdk.scanning.UploadService", "members/com.tordevio.sdk.scanning.UploadService", false, UploadService.class);
  }

  @Override public void attach(Linker linker) {
    mAuthManager = (Binding<AuthManager>)linker.requestBinding("com.tordevio.sdk.auth.AuthManager", UploadService.class, getClass().getClassLoader());
    // Lazy defers creating the DocumentManager until the service first asks the handle for it.
    mDocumentManager = (Binding<Lazy<DocumentManager>>)linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentManager>", UploadService.class, getClass().getClassLoader());
    mEventBus = (Binding<EventBus>)linker.requestBinding("de.greenrobot.event.EventBus", UploadService.class, getClass().getClassLoader());
    mSessionManager = (Binding<SessionManager>)linker.requestBinding("com.tordevio.sdk.auth.SessionManager", UploadService.class, getClass().getClassLoader());
    // The progress activity is a Class bound under the name progress-activity, so the key carries
    // the Named qualifier before the type.
    mProgressActivity = (Binding<Class>)linker.requestBinding("@javax.inject.Named(value=progress-activity)/java.lang.Class", UploadService.class, getClass().getClassLoader());
    mRequestQueue = (Binding<RequestQueue>)linker.requestBinding("com.android.volley.RequestQueue", UploadService.class, getClass().getClassLoader());
    mConfig = (Binding<IConfig>)linker.requestBinding("com.tordevio.sdk.util.IConfig", UploadService.class, getClass().getClassLoader());
    // The members key asks only for the superclass's injected fields, not for a way to construct
    // an InjectingService.
    supertype = (Binding<InjectingService>)linker.requestBinding("members/com.tordevio.sdk.util.inject.InjectingService", UploadService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Each injected field, and the superclass's members, are reported as member dependencies. None
   * are constructor dependencies because the constructor takes no arguments.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mAuthManager);
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mProgressActivity);
    injectMembersBindings.add(mRequestQueue);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(supertype);
  }

  @Override public UploadService get() {
    UploadService result = new UploadService();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(UploadService object) {
    object.mAuthManager = mAuthManager.get();
    object.mDocumentManager = mDocumentManager.get();
    object.mEventBus = mEventBus.get();
    object.mSessionManager = mSessionManager.get();
    object.mProgressActivity = mProgressActivity.get();
    object.mRequestQueue = mRequestQueue.get();
    object.mConfig = mConfig.get();
    // Superclass members are injected after this class's own fields, on the same object.
    supertype.injectMembers(object);
  }

}
