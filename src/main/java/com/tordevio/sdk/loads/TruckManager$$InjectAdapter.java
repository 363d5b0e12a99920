/*
 * Fills the five injected fields of a TruckManager from the object graph. Dagger first calls
 * attach to resolve a binding for each dependency by its type name. It then calls getDependencies
 * to report those bindings, and injectMembers to copy each binding's current value into the
 * target's fields. injectMembers depends on attach having run, because the binding fields start
 * out null.
 */
package com.tordevio.sdk.loads;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * Dagger members injector for the injected fields of {@link TruckManager}.
 */
public final class TruckManager$$InjectAdapter extends Binding<TruckManager>
	implements MembersInjector<TruckManager> {
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<EventBus> mEventBus;
  private Binding<IConfig> mConfig;
  private Binding<ResourceManager> mResourceManager;

  public TruckManager$$InjectAdapter() {
	// A null provide key and a "members/" key register this adapter only for field injection, and
	// false marks it as not a singleton.
	super(null, "members/com.tordevio.sdk.loads.TruckManager", false,
		TruckManager.class);
  }

  @Override
  public void attach(Linker linker) {
	// Each key is the fully qualified type name, resolved with this adapter's class loader on
	// behalf of TruckManager.
	mSessionManager =
		(Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager",
			TruckManager.class, getClass().getClassLoader());
	mRequestQueue =
		(Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue",
			TruckManager.class, getClass().getClassLoader());
	mEventBus =
		(Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus",
			TruckManager.class, getClass().getClassLoader());
	mConfig =
		(Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig",
			TruckManager.class, getClass().getClassLoader());
	mResourceManager =
		(Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager",
			TruckManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
	  Set<Binding<?>> injectMembersBindings) {
	// All five are reported as members-injection dependencies, because only TruckManager's fields
	// are injected, from inside its own constructor.
	injectMembersBindings.add(mSessionManager);
	injectMembersBindings.add(mRequestQueue);
	injectMembersBindings.add(mEventBus);
	injectMembersBindings.add(mConfig);
	injectMembersBindings.add(mResourceManager);
  }

  @Override
  public void injectMembers(TruckManager object) {
	// Writes straight into TruckManager's protected fields, which works because this adapter is in
	// the same package.
	object.mSessionManager = mSessionManager.get();
	object.mRequestQueue = mRequestQueue.get();
	object.mEventBus = mEventBus.get();
	object.mConfig = mConfig.get();
	object.mResourceManager = mResourceManager.get();
  }

}
