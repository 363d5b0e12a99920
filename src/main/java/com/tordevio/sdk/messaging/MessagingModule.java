package com.tordevio.sdk.messaging;

import android.app.Application;

import com.tordevio.sdk.messaging.forms.DaoMaster;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.FormFragment;
import com.tordevio.sdk.messaging.forms.internal.Entities;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.messaging.forms.loader.ContactsLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationsLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionsLoader;
import com.tordevio.sdk.messaging.forms.loader.NewsFeedLoader;
import com.tordevio.sdk.messaging.forms.loader.NewsItemLoader;
import com.tordevio.sdk.messaging.forms.loader.TodoCompletionsLoader;
import com.tordevio.sdk.messaging.forms.loader.VideoLibraryLoader;
import com.tordevio.sdk.messaging.forms.loader.VideoLoader;

import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Dagger 1 module of the messaging SDK, included by the app's module. It provides the session of
 * the messaging database and lists the SDK's classes that inject themselves. The Application and
 * the other shared bindings (config, event bus, request queue, session manager) come from the
 * including module, so this module is not complete on its own.
 */
@dagger.Module(
        injects = {
                ConversationManager.class,
                ConversationService.class,
                TreeSync.class,
                Entities.class,
                FormFragment.class,
                ContactsLoader.class,
                ConversationLoader.class,
                ConversationsLoader.class,
                FormVersionLoader.class,
                FormVersionsLoader.class,
                NewsFeedLoader.class,
                NewsItemLoader.class,
                TodoCompletionsLoader.class,
                VideoLibraryLoader.class,
                VideoLoader.class
        },
        complete = false
)
public class MessagingModule {
    // One session for the graph, shared by the sync and the UI. The database file is named after
    // this package, as the scanning SDK names its own.
    @Provides @Singleton @Named("messaging-session")
    public DaoSession provideDaoSession(Application application) {
        DaoMaster.DevOpenHelper helper =
                new DaoMaster.DevOpenHelper(application, getClass().getPackage().getName(), null);
        return new DaoMaster(helper.getWritableDatabase()).newSession();
    }
}
