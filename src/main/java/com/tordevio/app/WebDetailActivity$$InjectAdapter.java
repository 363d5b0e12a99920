/*
 * Dagger binding that builds a WebDetailActivity and fills in its injected fields. attach must run
 * first to resolve the IConfig, SessionManager and parent-class member bindings. get then
 * constructs an instance and hands it to injectMembers, which sets this class's two fields and
 * then delegates to the parent's binding.
 */
package com.tordevio.app;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class WebDetailActivity$$InjectAdapter extends Binding<WebDetailActivity> implements Provider<WebDetailActivity>, MembersInjector<WebDetailActivity> {
	
	private Binding<IConfig> mConfig;
	private Binding<SessionManager> mSessionManager;

	private Binding<InjectingActionBarMotionActivity> supertype;

	public WebDetailActivity$$InjectAdapter() {
		super("com.tordevio.app.WebDetailActivity", "members/com.tordevio.app.WebDetailActivity", false, WebDetailActivity.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(Linker linker) {
		// Bindings are looked up by key string, so these keys must match the ones under which
		// IConfig and SessionManager are provided.
		mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", WebDetailActivity.class, getClass().getClassLoader());
		mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", WebDetailActivity.class, getClass().getClassLoader());

		supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", WebDetailActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mConfig);
		injectMembersBindings.add(mSessionManager);
		// Listing all three lets the linker check that each one can be satisfied before any
		// injection happens.
		injectMembersBindings.add(supertype);
	}

	@Override
	public WebDetailActivity get() {
		WebDetailActivity result = new WebDetailActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(WebDetailActivity object) {
		object.mConfig = mConfig.get();
        object.mSessionManager = mSessionManager.get();

		// This delegation covers the fields declared on the parent activity, which this adapter
		// does not set itself.
		supertype.injectMembers(object);
	}
}
