/*
 * Tells Dagger what MessagingModule offers. It lists the classes whose members the module's graph
 * may inject. It also registers one provider: a singleton DaoSession named messaging-session,
 * built by MessagingModule.provideDaoSession from the Application. The module is not complete by
 * itself, so the Application binding must come from another module in the same graph; attach
 * resolves it before get is called.
 */
package com.tordevio.sdk.messaging;

import android.app.Application;

import com.tordevio.sdk.messaging.forms.DaoSession;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link MessagingModule}.
 */
public final class MessagingModule$$ModuleAdapter extends ModuleAdapter<MessagingModule> {
  /**
   * Each entry is a members-injection key, members/ plus a class name, for a class this module
   * declares it injects.
   */
  private static final String[] INJECTS = { "members/com.tordevio.sdk.messaging.ConversationManager", "members/com.tordevio.sdk.messaging.ConversationService", "members/com.tordevio.sdk.messaging.forms.internal.TreeSync", "members/com.tordevio.sdk.messaging.forms.internal.Entities", "members/com.tordevio.sdk.messaging.forms.FormFragment", "members/com.tordevio.sdk.messaging.forms.loader.ContactsLoader", "members/com.tordevio.sdk.messaging.forms.loader.ConversationLoader", "members/com.tordevio.sdk.messaging.forms.loader.ConversationsLoader", "members/com.tordevio.sdk.messaging.forms.loader.FormVersionLoader", "members/com.tordevio.sdk.messaging.forms.loader.FormVersionsLoader", "members/com.tordevio.sdk.messaging.forms.loader.NewsFeedLoader", "members/com.tordevio.sdk.messaging.forms.loader.NewsItemLoader", "members/com.tordevio.sdk.messaging.forms.loader.TodoCompletionsLoader", "members/com.tordevio.sdk.messaging.forms.loader.VideoLibraryLoader", "members/com.tordevio.sdk.messaging.forms.loader.VideoLoader" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public MessagingModule$$ModuleAdapter() {
    // The three flags, all false, mark the module as not overriding other bindings, not complete
    // on its own, and not a library.
    super(MessagingModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, false);
  }

  /**
   * The app's module lists MessagingModule in its includes, so Dagger creates it through here.
   */
  @Override
  public MessagingModule newModule() {
    return new MessagingModule();
  }

  @Override
  public void getBindings(BindingsGroup map, MessagingModule module) {
    // The key carries the @Named qualifier, so only injection points that ask for
    // @Named("messaging-session") DaoSession receive this session.
    map.contributeProvidesBinding("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession", new ProvideDaoSessionProvidesAdapter(module));
  }

  /**
   * A {@code Provides} method for {@link MessagingModule#provideDaoSession}.
   */
  public static final class ProvideDaoSessionProvidesAdapter extends ProvidesBinding<DaoSession>
      implements Provider<DaoSession> {
    private final MessagingModule module;
    private Binding<Application> application;

    public ProvideDaoSessionProvidesAdapter(MessagingModule module) {
      // true marks the binding as a singleton, so the graph makes one DaoSession and reuses it.
      super("@javax.inject.Named(value=messaging-session)/com.tordevio.sdk.messaging.forms.DaoSession", true, "com.tordevio.sdk.messaging.MessagingModule", "provideDaoSession");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      // Asks the linker for the Application binding, naming the module class as the one that
      // requires it.
      application = (Binding<Application>) linker.requestBinding("android.app.Application", MessagingModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declaring the Application dependency lets the graph check that it is bound.
      getBindings.add(application);
    }

    @Override
    public DaoSession get() {
      // Hands the resolved Application to the module's provider method.
      return module.provideDaoSession(application.get());
    }
  }
}
