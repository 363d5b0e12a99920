/*
 * Dagger binding that builds AttachmentListActivity and fills in its injected fields. The linker
 * calls attach to look up the LoadManager binding and the members binding of
 * InjectingActionBarMotionActivity. getDependencies reports both as members-injection
 * dependencies. get creates an instance, then injectMembers sets mLoadManager and lets the
 * supertype binding inject the inherited fields. attach must run before get or injectMembers,
 * since both read the bindings it sets.
 */
package com.tordevio.app.loads;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.loads.LoadManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger binding adapter to get the various member variables injected.
 */
public final class AttachmentListActivity$$InjectAdapter extends Binding<AttachmentListActivity>
		implements
			Provider<AttachmentListActivity>,
			MembersInjector<AttachmentListActivity> {
	private Binding<LoadManager> mLoadManager;
	private Binding<InjectingActionBarMotionActivity> supertype;

	public AttachmentListActivity$$InjectAdapter() {
		// The keys are the provide key and the members key; false marks the binding as not a
		// singleton, so each get builds a new activity.
		super(
				"com.tordevio.app.loads.AttachmentListActivity",
				"members/com.tordevio.app.loads.AttachmentListActivity",
				false, AttachmentListActivity.class); // NOPMD
	}

	@SuppressWarnings("unchecked")
	@Override
	public void attach(final Linker linker) {
		this.mLoadManager = (Binding<LoadManager>)linker.requestBinding(
				"com.tordevio.sdk.loads.LoadManager",
				AttachmentListActivity.class, getClass().getClassLoader());
		// Requests only the superclass's members binding, so inherited @Inject fields are filled
		// without constructing the superclass on its own.
		this.supertype = (Binding<InjectingActionBarMotionActivity>)linker.requestBinding(
				"members/com.tordevio.app.InjectingActionBarMotionActivity",
				AttachmentListActivity.class, getClass().getClassLoader(),
				false, true);
	}

	@Override
	public void getDependencies(final Set<Binding<?>> getBindings,
			final Set<Binding<?>> injectMembersBindings) {
		// Both are needed only for field injection; construction itself uses the no-arg
		// constructor.
		injectMembersBindings.add(this.mLoadManager);
		injectMembersBindings.add(this.supertype);
	}

	@Override
	public AttachmentListActivity get() {
		final AttachmentListActivity result = new AttachmentListActivity();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(final AttachmentListActivity object) {
		object.mLoadManager = this.mLoadManager.get();
		// Superclass fields are injected after this class's own field.
		this.supertype.injectMembers(object);
	}
}
