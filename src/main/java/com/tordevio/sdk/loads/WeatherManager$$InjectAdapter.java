/*
 * Injects four fields of WeatherManager. attach resolves each dependency's binding from the object
 * graph by type name, and getDependencies reports them for members injection. injectMembers then
 * assigns each binding's value to the target. attach must run before injectMembers, because the
 * binding fields start out null.
 */
package com.tordevio.sdk.loads;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import de.greenrobot.event.EventBus;

import java.util.Set;

/**
 * Dagger members injector for the injected fields of {@link WeatherManager}.
 */
public final class WeatherManager$$InjectAdapter extends Binding<WeatherManager>
	implements MembersInjector<WeatherManager> {
  private Binding<SessionManager> mSessionManager;
  private Binding<RequestQueue> mRequestQueue;
  private Binding<IConfig> mConfig;
  private Binding<EventBus> mEventBus;

  public WeatherManager$$InjectAdapter() {
	// Registered under the members key only, with no provide key and not as a singleton.
	super(null, "members/com.tordevio.sdk.loads.WeatherManager", false,
		WeatherManager.class);
  }

  @Override
  public void attach(Linker linker) {
	mSessionManager =
		(Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager",
			WeatherManager.class, getClass()
				.getClassLoader());
	mRequestQueue =
		(Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue",
			WeatherManager.class, getClass()
				.getClassLoader());
	mConfig =
		(Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig",
			WeatherManager.class, getClass()
				.getClassLoader());
	// Resolved with this adapter's class loader, like the other three bindings.
	mEventBus =
		(Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus",
			WeatherManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
	  Set<Binding<?>> injectMembersBindings) {
	// All four go into the members-injection set; the getBindings set is left empty.
	injectMembersBindings.add(mSessionManager);
	injectMembersBindings.add(mRequestQueue);
	injectMembersBindings.add(mConfig);
	injectMembersBindings.add(mEventBus);
  }

  @Override
  public void injectMembers(WeatherManager object) {
	// Assigns WeatherManager's protected fields directly, which works because this adapter is in
	// the same package.
	object.mSessionManager = mSessionManager.get();
	object.mRequestQueue = mRequestQueue.get();
	object.mConfig = mConfig.get();
	object.mEventBus = mEventBus.get();
  }

}
