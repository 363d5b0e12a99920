/*
 * Defines how the app's shared services are built for the Dagger 1 graph. Most providers construct
 * a manager around the one Application passed to the constructor, while others hand out objects
 * that Application already holds. Singleton providers run once per graph; the unmarked ones
 * (authentication, current document, batch and the named constants) run again on each injection.
 * ImageLoader is the only provider that takes another binding as input, namely the RequestQueue.
 * The module also includes MessagingModule and lists every class the graph may inject.
 */
package com.tordevio.app;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tordevio.app.action.DrawerItem;
import com.tordevio.app.action.DrawerItemAdapter;
import com.tordevio.app.action.DrawerListFragment;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.dashboard.HOSFragment;
import com.tordevio.app.dashboard.InfoCardFragment;
import com.tordevio.app.dashboard.LoadItemFragment;
import com.tordevio.app.dashboard.MessageItemFragment;
import com.tordevio.app.dashboard.MyTruckFragment;
import com.tordevio.app.dashboard.NewsItemFragment;
import com.tordevio.app.dashboard.PayrollFragment;
import com.tordevio.app.dashboard.TodoItemFragment;
import com.tordevio.app.documents.DocumentDetailAdapter;
import com.tordevio.app.documents.DocumentDetailFragment;
import com.tordevio.app.documents.DocumentDetailPageActivity;
import com.tordevio.app.documents.DocumentListActivity;
import com.tordevio.app.documents.DocumentListAdapter;
import com.tordevio.app.geotab.HOSActivity;
import com.tordevio.app.geotab.HOSService;
import com.tordevio.app.inmotion.DriverStatusManager;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.inmotion.InMotionDetectorReferenceImpl;
import com.tordevio.app.loads.AttachmentListActivity;
import com.tordevio.app.loads.AttachmentRecyclerFragment;
import com.tordevio.app.loads.BriefLoadListAdapter;
import com.tordevio.app.loads.LoadDetailActivity;
import com.tordevio.app.loads.LoadDetailFragment;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.loads.LoadListFragment;
import com.tordevio.app.loads.LoadMessageService;
import com.tordevio.app.loads.LoadTaskFragment;
import com.tordevio.app.loads.StopFragment;
import com.tordevio.app.loads.StopListFragment;
import com.tordevio.app.loads.StopMapActivity;
import com.tordevio.app.messaging.ConversationDetailActivity;
import com.tordevio.app.messaging.ConversationDetailAdapter;
import com.tordevio.app.messaging.ConversationDetailFragment;
import com.tordevio.app.messaging.ConversationListActivity;
import com.tordevio.app.messaging.ConversationListFragment;
import com.tordevio.app.messaging.MessageDisplayActivity;
import com.tordevio.app.messaging.MessageNotificationService;
import com.tordevio.app.messaging.NewConversationActivity;
import com.tordevio.app.messaging.NewConversationFormActivity;
import com.tordevio.app.messaging.NewConversationFormVersionListFragment;
import com.tordevio.app.messaging.ReplyActivity;
import com.tordevio.app.messaging.task.AllConversationsTaskFragment;
import com.tordevio.app.messaging.task.LoadContactsTaskFragment;
import com.tordevio.app.messaging.task.LoadFormVersionTaskFragment;
import com.tordevio.app.messaging.task.NewConversationFormVersionsTaskFragment;
import com.tordevio.app.messaging.task.OneConversationTaskFragment;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.app.navigation.PDEManager;
import com.tordevio.app.navigation.SearchManager;
import com.tordevio.app.navigation.SoftwareNoticesActivity;
import com.tordevio.app.news.NewsDetailActivity;
import com.tordevio.app.news.NewsDetailFragment;
import com.tordevio.app.news.NewsListActivity;
import com.tordevio.app.payroll.PaycheckDetailActivity;
import com.tordevio.app.payroll.PaycheckDetailFragment;
import com.tordevio.app.payroll.PaycheckListActivity;
import com.tordevio.app.payroll.PaycheckListFragment;
import com.tordevio.app.rescanning.RescanRequestDetailActivity;
import com.tordevio.app.rescanning.RescanRequestDetailAdapter;
import com.tordevio.app.rescanning.RescanRequestDetailFragment;
import com.tordevio.app.rescanning.RescanRequestListActivity;
import com.tordevio.app.rescanning.RescanRequestListAdapter;
import com.tordevio.app.rescanning.RescanTaskFragment;
import com.tordevio.app.scanning.DocumentProgressActivity;
import com.tordevio.app.scanning.DocumentProgressFragment;
import com.tordevio.app.scanning.DocumentPropertiesActivity;
import com.tordevio.app.scanning.DocumentPropertiesFragment;
import com.tordevio.app.scanning.ImageCaptureActivity;
import com.tordevio.app.scanning.ImageCropActivity;
import com.tordevio.app.scanning.ImageCropFragment;
import com.tordevio.app.scanning.ImagePreviewActivity;
import com.tordevio.app.scanning.PageImageFragment;
import com.tordevio.app.scanning.PageListActivity;
import com.tordevio.app.scanning.PageListFragment;
import com.tordevio.app.scanning.PagePreviewActivity;
import com.tordevio.app.scanning.ScanActivity;
import com.tordevio.app.screens.ScreenActivity;
import com.tordevio.app.screens.ScreenCardAdapter;
import com.tordevio.app.screens.ScreenFragment;
import com.tordevio.app.screens.ScreenTaskFragment;
import com.tordevio.app.todo.LoadTodosTaskFragment;
import com.tordevio.app.todo.TodoListActivity;
import com.tordevio.app.todo.TodoListFragment;
import com.tordevio.app.videos.VideoLibraryActivity;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.PayrollManager;
import com.tordevio.sdk.loads.PoiManager;
import com.tordevio.sdk.loads.TodoManager;
import com.tordevio.sdk.loads.TruckManager;
import com.tordevio.sdk.loads.WeatherManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.MessagingModule;
import com.tordevio.sdk.messaging.forms.IUIFactory;
import com.tordevio.sdk.messaging.forms.loader.ScreenLoader;
import com.tordevio.sdk.messaging.forms.type.LoadListType;
import com.tordevio.sdk.push.GCMIntentService;
import com.tordevio.sdk.push.GCMReceiver;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.scanning.CropManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.DocumentPage;
import com.tordevio.sdk.scanning.ImageManager;
import com.tordevio.sdk.scanning.PushMessageService;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.scanning.UploadService;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.MemoryImageCache;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.Provides;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Every class listed under injects can be passed to ObjectGraph.inject or requested from the
 * graph. A class missing from the list is rejected at that call even if its dependencies are all
 * provided. The list also lets Dagger check at build time that each listed class's dependencies
 * can be met by this module together with MessagingModule.
 */
@dagger.Module(
        includes = {
                MessagingModule.class
        },

        injects = {
                AuthManager.class,
                AppConfigManager.class,
                LoadManager.class,
                CropManager.class,
                ImageManager.class,
                DocumentManager.class,
                Document.class,
                DocumentPage.class,
                UploadService.class,
                MessageSubscriptionManager.class,
                GCMReceiver.class,
                GCMIntentService.class,
                UpdateReceiver.class,
                RescanManager.class,
                PushMessageService.class,
                PoiManager.class,
                MessagingModule.class,
                ResourceManager.class,
                TodoManager.class,
                PayrollManager.class,
                WeatherManager.class,
                TruckManager.class,
                LoginActivity.class,
                DashboardActivity.class,
                LoadItemFragment.class,
                MessageItemFragment.class,
                NewsItemFragment.class,
                ScanActivity.class,
                LoadListActivity.class,
                LoadListFragment.class,
                LoadDetailActivity.class,
                LoadDetailFragment.class,
                LoadMessageService.class,
                AttachmentListActivity.class,
                AttachmentRecyclerFragment.class,
                StopFragment.class,
                DocumentPropertiesActivity.class,
                DocumentPropertiesFragment.class,
                ImageCaptureActivity.class,
                ImageCropActivity.class,
                ImageCropFragment.class,
                ImagePreviewActivity.class,
                NewsListActivity.class,
                NewsDetailActivity.class,
                NewsDetailFragment.class,
                VideoLibraryActivity.class,
                PageListActivity.class,
                PageListFragment.class,
                PageImageFragment.class,
                PagePreviewActivity.class,
                DocumentProgressFragment.class,
                StopListFragment.class,
                DocumentProgressActivity.class,
                DocumentProgressFragment.class,
                DocumentListActivity.class,
                DocumentDetailFragment.class,
                DocumentListAdapter.class,
                DocumentDetailAdapter.class,
                DocumentDetailPageActivity.class,
                LoadTaskFragment.class,
                SessionEventListener.class,
                ConversationListActivity.class,
                RescanRequestListActivity.class,
                RescanRequestListAdapter.class,
                RescanRequestDetailAdapter.class,
                RescanRequestDetailFragment.class,
                RescanRequestDetailActivity.class,
                RescanTaskFragment.class,
                ConversationListFragment.class,
                ConversationDetailFragment.class,
                ConversationDetailActivity.class,
                ReplyActivity.class,
                NewConversationActivity.class,
                NewConversationFormActivity.class,
                AllConversationsTaskFragment.class,
                OneConversationTaskFragment.class,
                NewConversationFormVersionListFragment.class,
                MessageNotificationService.class,
                StopMapActivity.class,
                ConversationDetailAdapter.class,
                NewConversationFormVersionsTaskFragment.class,
                WebActivity.class,
                WebDetailActivity.class,
                VideoEnabledWebChromeClient.class,
                BrowserDownloadListener.class,
                LoadListType.class,
                InMotionDetectorReferenceImpl.class,
                LoadFormVersionTaskFragment.class,
                LoadListType.class,
                SettingsActivity.class,
                DriverStatusManager.class,
                DrawerItem.class,
                DrawerListFragment.class,
                DrawerItemAdapter.class,
                LoadContactsTaskFragment.class,
                SettingsActivity.SettingsFragment.class,
                ScreenActivity.class,
                ScreenCardAdapter.class,
                ScreenLoader.class,
                ScreenFragment.class,
                ScreenTaskFragment.class,
                TodoListActivity.class,
                TodoListFragment.class,
                TodoItemFragment.class,
                LoadTodosTaskFragment.class,
                VideoActivity.class,
                MessageDisplayActivity.class,
                PaycheckListActivity.class,
                PaycheckListFragment.class,
                PaycheckDetailActivity.class,
                PaycheckDetailFragment.class,
                PayrollFragment.class,
                HOSFragment.class,
                HOSActivity.class,
                HOSService.class,
                MyTruckFragment.class,
                InfoCardFragment.class,
                NavigationActivity.class,
                SearchManager.class,
                PDEManager.class,
                SoftwareNoticesActivity.class
        }
)
public class AppModule {
    // Every provider reads this field, so it must be set before the graph asks for any binding.
    // Because the field's type is the app's own Application class, providers can call its extra
    // accessors such as getEventBus and getCurrentDocument.
    protected Application mApplication;

    // The constructor does not check the argument. A null application makes the first provider
    // that dereferences it throw.
    public AppModule(Application application) {
        mApplication = application;
    }

    // Hands out the constructor argument itself, widened to the platform type.
    @Provides @Singleton public android.app.Application provideApplication() {
        return mApplication;
    }

    // Built once per graph around the application, so every site that injects the listener shares
    // this instance.
    @Provides @Singleton public SessionEventListener provideSessionEventListener() {
        return new SessionEventListener(mApplication);
    }

    // Volley.newRequestQueue builds and starts a queue on the application context. As a singleton
    // it stays alive for the life of the graph, and every request and image load shares it.
    @Provides @Singleton public RequestQueue provideRequestQueue() {
        return Volley.newRequestQueue(mApplication.getApplicationContext());
    }

    @Provides @Singleton public WeatherManager provideWeatherManager() {
        return new WeatherManager(mApplication);
    }

    // queue is supplied by the RequestQueue binding, so images load through the same singleton
    // queue. The MemoryImageCache is created here and belongs to this one loader.
    @Provides @Singleton public ImageLoader provideImageLoader(RequestQueue queue) {
        return new ImageLoader(queue, new MemoryImageCache());
    }

    // Returns the application's own bus instead of creating one, so posts from injected classes
    // and from code that calls getEventBus reach the same subscribers.
    @Provides @Singleton public EventBus provideEventBus() {
        return mApplication.getEventBus();
    }

    // Reads the application's Authentication once, when the singleton is first requested. In
    // contrast, the unmarked provideAuthentication reads it again on every injection.
    @Provides @Singleton public SessionManager provideSessionManager() {
        SessionManager sessMgr = new SessionManager();
        sessMgr.setAuthentication(mApplication.getAuthentication());
        return sessMgr;
    }

    @Provides @Singleton public AppConfigManager provideAppConfigManager() {
        return new AppConfigManager(mApplication);
    }

    // The only provider that ignores the application; Config is built without arguments.
    @Provides @Singleton public IConfig provideConfiguration() {
        return new Config();
    }

    @Provides @Singleton public LoadManager provideLoadService() {
        return new LoadManager(mApplication);
    }

    @Provides @Singleton public TodoManager provideTodoManager() { return new TodoManager(mApplication); }

    @Provides @Singleton public PayrollManager providePayrollManager() { return new PayrollManager(mApplication); }

    @Provides @Singleton public TruckManager provideTruckManager() { return new TruckManager(mApplication); }

    @Provides @Singleton public DocumentManager provideDocumentManager() { return new DocumentManager(mApplication); }

    @Provides @Singleton public SearchManager provideSearchManager() { return new SearchManager(mApplication); }

    @Provides @Singleton public PDEManager providePDEManager() { return new PDEManager(mApplication); }

    // Binds the InMotionDetector interface to the reference implementation, so changing the class
    // here changes what every injection of the interface receives.
    @Provides @Singleton public InMotionDetector provideInMotionDetector() {
        return new InMotionDetectorReferenceImpl(mApplication);
    }

    @Provides @Singleton public RescanManager provideRescanManager() { return new RescanManager(mApplication); }

    // Lacks @Singleton, so a site injected later gets whatever getAuthentication returns at that
    // time, not a cached value.
    @Provides public Authentication provideAuthentication() { return mApplication.getAuthentication(); }

    @Provides @Singleton
    public MessageSubscriptionManager provideMessageSubscriptionManager() { return new MessageSubscriptionManager(mApplication); }

    @Provides @Singleton
    public ConversationManager provideConversationManager() { return new ConversationManager(mApplication); }

    // Get-or-create: for example, the first injection finds getCurrentDocument null, calls
    // createCurrentDocument and returns the new document. A second injection then finds it
    // non-null and returns the same object. Because the document is stored on the application, not
    // cached by the graph, a document the application sets later is what later injections receive.
    @Provides @Named("current") public Document provideCurrentDocument() {
        Document currentDocument;
        if (mApplication.getCurrentDocument() != null) {
            currentDocument = mApplication.getCurrentDocument();
        } else {
            mApplication.createCurrentDocument();
            currentDocument = mApplication.getCurrentDocument();
        }
        return currentDocument;
    }

    // Same get-or-create pattern as the current document. The list is owned by the application, so
    // all "batch" sites see one list until the application replaces it, and changes made through
    // any site show in the others.
    @Provides @Named("batch") public List<Document> provideBatch() {
        List<Document> batch;
        if (mApplication.getBatch() != null) {
            batch = mApplication.getBatch();
        } else {
            mApplication.createBatch();
            batch = mApplication.getBatch();
        }
        return batch;
    }

    // Returns a class literal, not an instance, for sites that ask for the "progress-activity"
    // Class.
    @Provides @Named("progress-activity") public Class provideProgressActivity() {
        return DocumentListActivity.class;
    }

    // A fixed string returned under its own name, so sites can read the value from the graph
    // instead of repeating the literal.
    @Provides @Named("rescan-detail-arg-name") public String provideRescanDetailArgName() {
        return "ARG_RESCAN_REQUEST_ID";
    }

    @Provides @Named("rescan-detail-activity") public Class provideRescanDetailsActivity() {
        return RescanRequestDetailActivity.class;
    }

    // Builds a new two-entry list on each call, with PushMessageService first and
    // LoadMessageService second. Since the provider is not a singleton, no caller's edits reach
    // another caller.
    @Provides @Named("push-message-services") public List<Class> pushMessageServices() {
        List<Class> ret = new ArrayList<Class>();
        ret.add(PushMessageService.class);
        ret.add(LoadMessageService.class);
        return ret;
    }

    @Provides @Singleton public IUIFactory provideUIFactory() {
        // An anonymous implementation holding no state, so the singleton can be shared freely.
        return new IUIFactory() {
            @Override
            public ArrayAdapter<Load> createLoadListAdapter(Context context, List<Load> loads) {
                return new BriefLoadListAdapter(context, loads);
            }
        };
    }

    // Passes the application's object graph to ResourceManager. The first request for this binding
    // therefore relies on getObjectGraph already returning a graph at that point.
    @Provides @Singleton public ResourceManager provideResourceManager() {
        return new ResourceManager(mApplication.getObjectGraph());
    }
}
