/*
 * Dagger 1 members injector for SessionEventListener: it resolves one binding per injected field
 * and copies each binding's value into the matching field. The linker calls attach first to look
 * up the bindings by key string, getDependencies reports them as members-injection dependencies,
 * and injectMembers runs when the object graph injects a listener. Fields typed Lazy receive a
 * Lazy wrapper rather than the manager itself. Adding, removing or retyping an @Inject field in
 * SessionEventListener needs the same change here in the field list, the key strings and all three
 * methods.
 */
package com.tordevio.app;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.PayrollManager;
import com.tordevio.sdk.loads.TodoManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * Dagger members injector for {@code SessionEventListener}. It injects the
 * {@code @Inject} annotated fields of the class.
 */
public final class SessionEventListener$$InjectAdapter extends Binding<SessionEventListener> implements MembersInjector<SessionEventListener> {
  /**
   * Each field holds the linked binding for one injected field of SessionEventListener and stays
   * null until attach runs.
   */
  private Binding<Lazy<LoadManager>> mLoadManager;
  private Binding<Lazy<DocumentManager>> mDocumentManager;
  private Binding<EventBus> mEventBus;
  private Binding<Lazy<SessionManager>> mSessionManager;
  private Binding<Lazy<MessageSubscriptionManager>> mMessageSubscriptionManager;
  private Binding<Lazy<AuthManager>> mAuthManager;
  private Binding<Lazy<RescanManager>> mRescanManager;
  private Binding<Lazy<ConversationManager>> mConversationManager;
  private Binding<Lazy<InMotionDetector>> mInMotionDetector;
  private Binding<Lazy<TodoManager>> mTodoManager;
  private Binding<Lazy<PayrollManager>> mPayrollManager;

  public SessionEventListener$$InjectAdapter() {
    // There is no provide key because this adapter only injects members; the members key names
    // what it injects, false marks it as not a singleton, and the class is recorded as the
    // requirer.
    super(null, "members/com.tordevio.app.SessionEventListener", false, SessionEventListener.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key string must spell the field's full generic type exactly, e.g.
    // dagger.Lazy<com.tordevio.sdk.loads.LoadManager>; this adapter's class loader is used to load
    // the named types.
    mLoadManager = (Binding<Lazy<LoadManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.loads.LoadManager>", SessionEventListener.class, getClass().getClassLoader());
    mDocumentManager = (Binding<Lazy<DocumentManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.DocumentManager>", SessionEventListener.class, getClass().getClassLoader());
    // EventBus is the one field requested without Lazy, so the bus instance itself is supplied at
    // injection time.
    mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", SessionEventListener.class, getClass().getClassLoader());
    mSessionManager = (Binding<Lazy<SessionManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.auth.SessionManager>", SessionEventListener.class, getClass().getClassLoader());
    mMessageSubscriptionManager = (Binding<Lazy<MessageSubscriptionManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.push.MessageSubscriptionManager>", SessionEventListener.class, getClass().getClassLoader());
    mAuthManager = (Binding<Lazy<AuthManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.auth.AuthManager>", SessionEventListener.class, getClass().getClassLoader());
    mRescanManager = (Binding<Lazy<RescanManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.scanning.RescanManager>", SessionEventListener.class, getClass().getClassLoader());
    mConversationManager = (Binding<Lazy<ConversationManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.messaging.ConversationManager>", SessionEventListener.class, getClass().getClassLoader());
    mInMotionDetector = (Binding<Lazy<InMotionDetector>>) linker.requestBinding("dagger.Lazy<com.tordevio.app.inmotion.InMotionDetector>", SessionEventListener.class, getClass().getClassLoader());
    mTodoManager = (Binding<Lazy<TodoManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.loads.TodoManager>", SessionEventListener.class, getClass().getClassLoader());
    mPayrollManager = (Binding<Lazy<PayrollManager>>) linker.requestBinding("dagger.Lazy<com.tordevio.sdk.loads.PayrollManager>", SessionEventListener.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings needed to inject the members of this class.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members-injection set and none into getBindings, since this
    // adapter never constructs the object.
    injectMembersBindings.add(mLoadManager);
    injectMembersBindings.add(mDocumentManager);
    injectMembersBindings.add(mEventBus);
    injectMembersBindings.add(mSessionManager);
    injectMembersBindings.add(mMessageSubscriptionManager);
    injectMembersBindings.add(mAuthManager);
    injectMembersBindings.add(mRescanManager);
    injectMembersBindings.add(mConversationManager);
    injectMembersBindings.add(mInMotionDetector);
    injectMembersBindings.add(mTodoManager);
    injectMembersBindings.add(mPayrollManager);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * customized for the target type.
   *
   * @param object the instance to be injected.
   */
  @Override
  public void injectMembers(SessionEventListener object) {
    // Assignments go straight to the fields, so the fields must stay visible from this package, as
    // the protected fields of SessionEventListener are. A Lazy binding's get() returns the
    // wrapper, and the manager behind it is built on the wrapper's first get().
    object.mLoadManager = mLoadManager.get();
    object.mDocumentManager = mDocumentManager.get();
    object.mEventBus = mEventBus.get();
    object.mSessionManager = mSessionManager.get();
    object.mMessageSubscriptionManager = mMessageSubscriptionManager.get();
    object.mAuthManager = mAuthManager.get();
    object.mRescanManager = mRescanManager.get();
    object.mConversationManager = mConversationManager.get();
    object.mInMotionDetector = mInMotionDetector.get();
    object.mTodoManager = mTodoManager.get();
    object.mPayrollManager = mPayrollManager.get();
  }

}
