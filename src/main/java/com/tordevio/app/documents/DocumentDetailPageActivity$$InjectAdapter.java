/*
 * Builds DocumentDetailPageActivity instances for Dagger and fills their injected fields. attach
 * resolves the IConfig binding and the members binding of InjectingActionBarMotionActivity through
 * the Linker, and injectMembers sets mConfig before delegating to that supertype binding for
 * inherited fields. attach must run before get or injectMembers, since both read the bindings it
 * stores.
 */
package com.tordevio.app.documents;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that creates {@link DocumentDetailPageActivity} and injects its members.
 */
public final class DocumentDetailPageActivity$$InjectAdapter extends Binding<DocumentDetailPageActivity> implements
		Provider<DocumentDetailPageActivity>, MembersInjector<DocumentDetailPageActivity> {
	private Binding<IConfig> mConfig;
	private Binding<InjectingActionBarMotionActivity> supertype;

	public DocumentDetailPageActivity$$InjectAdapter() {
		// Registers under both the provide key and the members key, with the singleton flag false
		// so each get builds a new activity.
		super("com.tordevio.app.documents.DocumentDetailPageActivity", "members/com.tordevio.app.documents.DocumentDetailPageActivity", false, DocumentDetailPageActivity.class);
	}
	
	@Override @SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", DocumentDetailPageActivity.class, getClass().getClassLoader());
		supertype = (Binding<InjectingActionBarMotionActivity>) linker.requestBinding("members/com.tordevio.app.InjectingActionBarMotionActivity", DocumentDetailPageActivity.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Both are member-injection dependencies only, since the constructor takes no arguments.
		injectMembersBindings.add(mConfig);
		injectMembersBindings.add(supertype);
	}

	
	@Override
	public DocumentDetailPageActivity get() {
		DocumentDetailPageActivity result = new DocumentDetailPageActivity();
		injectMembers(result);
		return result;
	}

	
	@Override
	public void injectMembers(DocumentDetailPageActivity object) {
		object.mConfig = mConfig.get();
		supertype.injectMembers(object);
	}

}
