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
 * A {@code Binding} that injects the {@code @Inject} annotated fields in {@code TodoManager}.
 */
public final class TodoManager$$InjectAdapter extends Binding<TodoManager> implements MembersInjector<TodoManager> {
    private Binding<SessionManager> mSessionManager;
    private Binding<RequestQueue> mRequestQueue;
    private Binding<EventBus> mEventBus;
    private Binding<IConfig> mConfig;
    private Binding<ResourceManager> mResourceManager;

    /**
     * Creates a members-only binding for {@code TodoManager}.
     */
    public TodoManager$$InjectAdapter() {
        // A null provide key makes this a members-only binding under the "members/" key, and false
        // marks it as not a singleton.
        super(null, "members/com.tordevio.sdk.loads.TodoManager", false, TodoManager.class);
    }

    /**
     * Obtains the bindings for {@code TodoManager's} {@code @Inject} fields.
     */
    @SuppressWarnings("unchecked") // Casting a basic type binding to Binding<T>.
    @Override public void attach(Linker linker) {
        mSessionManager = (Binding<SessionManager>) linker.requestBinding("com.tordevio.sdk.auth.SessionManager", TodoManager.class, getClass().getClassLoader());
        mRequestQueue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", TodoManager.class, getClass().getClassLoader());
        mEventBus = (Binding<EventBus>) linker.requestBinding("de.greenrobot.event.EventBus", TodoManager.class, getClass().getClassLoader());
        mConfig = (Binding<IConfig>) linker.requestBinding("com.tordevio.sdk.util.IConfig", TodoManager.class, getClass().getClassLoader());
        mResourceManager = (Binding<ResourceManager>) linker.requestBinding("com.tordevio.sdk.util.res.ResourceManager", TodoManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The bindings go into the members-injection set because they feed fields, not a
        // constructor.
        injectMembersBindings.add(mSessionManager);
        injectMembersBindings.add(mRequestQueue);
        injectMembersBindings.add(mEventBus);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mResourceManager);
    }

    @Override
    public void injectMembers(TodoManager object) {
        // Each get() asks the linked binding for an instance, which may be shared or new depending
        // on how that binding is scoped.
        object.mSessionManager = mSessionManager.get();
        object.mRequestQueue = mRequestQueue.get();
        object.mEventBus = mEventBus.get();
        object.mConfig = mConfig.get();
        object.mResourceManager = mResourceManager.get();
    }
}
