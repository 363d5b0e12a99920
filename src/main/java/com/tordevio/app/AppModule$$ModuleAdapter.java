/*
 * Registers each provider method of AppModule with the Dagger 1 object graph under the string key
 * that injection sites look up, and declares which classes the module may inject. The graph calls
 * getBindings with one AppModule instance. Each nested adapter keeps that instance, and its get
 * forwards to the matching module method. The second argument each adapter passes to
 * ProvidesBinding marks it as a singleton, so the graph reuses the first result; adapters that
 * pass false run the module method on every injection. Only the ImageLoader adapter has a
 * dependency: it asks the linker for the RequestQueue binding in attach and reads it in get, so
 * attach must run first.
 */
package com.tordevio.app;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.navigation.PDEManager;
import com.tordevio.app.navigation.SearchManager;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.PayrollManager;
import com.tordevio.sdk.loads.TodoManager;
import com.tordevio.sdk.loads.TruckManager;
import com.tordevio.sdk.loads.WeatherManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.MessagingModule;
import com.tordevio.sdk.messaging.forms.IUIFactory;
import com.tordevio.sdk.push.MessageSubscriptionManager;
import com.tordevio.sdk.scanning.Document;
import com.tordevio.sdk.scanning.DocumentManager;
import com.tordevio.sdk.scanning.RescanManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link AppModule}.
 */
public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  /**
   * Members-injection keys, one for each class in the injects list of AppModule's annotation, in
   * the same order. Each key is "members/" plus the binary class name, so a nested class is
   * written with "$", as in SettingsActivity$SettingsFragment. ObjectGraph.inject and get reject a
   * class whose key is not listed by any module in the graph. Renaming or moving one of these
   * classes therefore means changing its string here as well.
   */
  private static final String[] INJECTS = { "members/com.tordevio.sdk.auth.AuthManager", "members/com.tordevio.sdk.auth.AppConfigManager", "members/com.tordevio.sdk.loads.LoadManager", "members/com.tordevio.sdk.scanning.CropManager", "members/com.tordevio.sdk.scanning.ImageManager", "members/com.tordevio.sdk.scanning.DocumentManager", "members/com.tordevio.sdk.scanning.Document", "members/com.tordevio.sdk.scanning.DocumentPage", "members/com.tordevio.sdk.scanning.UploadService", "members/com.tordevio.sdk.push.MessageSubscriptionManager", "members/com.tordevio.sdk.push.GCMReceiver", "members/com.tordevio.sdk.push.GCMIntentService", "members/com.tordevio.app.UpdateReceiver", "members/com.tordevio.sdk.scanning.RescanManager", "members/com.tordevio.sdk.scanning.PushMessageService", "members/com.tordevio.sdk.loads.PoiManager", "members/com.tordevio.sdk.messaging.MessagingModule", "members/com.tordevio.sdk.util.res.ResourceManager", "members/com.tordevio.sdk.loads.TodoManager", "members/com.tordevio.sdk.loads.PayrollManager", "members/com.tordevio.sdk.loads.WeatherManager", "members/com.tordevio.sdk.loads.TruckManager", "members/com.tordevio.app.LoginActivity", "members/com.tordevio.app.dashboard.DashboardActivity", "members/com.tordevio.app.dashboard.LoadItemFragment", "members/com.tordevio.app.dashboard.MessageItemFragment", "members/com.tordevio.app.dashboard.NewsItemFragment", "members/com.tordevio.app.scanning.ScanActivity", "members/com.tordevio.app.loads.LoadListActivity", "members/com.tordevio.app.loads.LoadListFragment", "members/com.tordevio.app.loads.LoadDetailActivity", "members/com.tordevio.app.loads.LoadDetailFragment", "members/com.tordevio.app.loads.LoadMessageService", "members/com.tordevio.app.loads.AttachmentListActivity", "members/com.tordevio.app.loads.AttachmentRecyclerFragment", "members/com.tordevio.app.loads.StopFragment", "members/com.tordevio.app.scanning.DocumentPropertiesActivity", "members/com.tordevio.app.scanning.DocumentPropertiesFragment", "members/com.tordevio.app.scanning.ImageCaptureActivity", "members/com.tordevio.app.scanning.ImageCropActivity", "members/com.tordevio.app.scanning.ImageCropFragment", "members/com.tordevio.app.scanning.ImagePreviewActivity", "members/com.tordevio.app.news.NewsListActivity", "members/com.tordevio.app.news.NewsDetailActivity", "members/com.tordevio.app.news.NewsDetailFragment", "members/com.tordevio.app.videos.VideoLibraryActivity", "members/com.tordevio.app.scanning.PageListActivity", "members/com.tordevio.app.scanning.PageListFragment", "members/com.tordevio.app.scanning.PageImageFragment", "members/com.tordevio.app.scanning.PagePreviewActivity", "members/com.tordevio.app.scanning.DocumentProgressFragment", "members/com.tordevio.app.loads.StopListFragment", "members/com.tordevio.app.scanning.DocumentProgressActivity", "members/com.tordevio.app.scanning.DocumentProgressFragment", "members/com.tordevio.app.documents.DocumentListActivity", "members/com.tordevio.app.documents.DocumentDetailFragment", "members/com.tordevio.app.documents.DocumentListAdapter", "members/com.tordevio.app.documents.DocumentDetailAdapter", "members/com.tordevio.app.documents.DocumentDetailPageActivity", "members/com.tordevio.app.loads.LoadTaskFragment", "members/com.tordevio.app.SessionEventListener", "members/com.tordevio.app.messaging.ConversationListActivity", "members/com.tordevio.app.rescanning.RescanRequestListActivity", "members/com.tordevio.app.rescanning.RescanRequestListAdapter", "members/com.tordevio.app.rescanning.RescanRequestDetailAdapter", "members/com.tordevio.app.rescanning.RescanRequestDetailFragment", "members/com.tordevio.app.rescanning.RescanRequestDetailActivity", "members/com.tordevio.app.rescanning.RescanTaskFragment", "members/com.tordevio.app.messaging.ConversationListFragment", "members/com.tordevio.app.messaging.ConversationDetailFragment", "members/com.tordevio.app.messaging.ConversationDetailActivity", "members/com.tordevio.app.messaging.ReplyActivity", "members/com.tordevio.app.messaging.NewConversationActivity", "members/com.tordevio.app.messaging.NewConversationFormActivity", "members/com.tordevio.app.messaging.task.AllConversationsTaskFragment", "members/com.tordevio.app.messaging.task.OneConversationTaskFragment", "members/com.tordevio.app.messaging.NewConversationFormVersionListFragment", "members/com.tordevio.app.messaging.MessageNotificationService", "members/com.tordevio.app.loads.StopMapActivity", "members/com.tordevio.app.messaging.ConversationDetailAdapter", "members/com.tordevio.app.messaging.task.NewConversationFormVersionsTaskFragment", "members/com.tordevio.app.WebActivity", "members/com.tordevio.app.WebDetailActivity", "members/com.tordevio.app.VideoEnabledWebChromeClient", "members/com.tordevio.app.BrowserDownloadListener", "members/com.tordevio.sdk.messaging.forms.type.LoadListType", "members/com.tordevio.app.inmotion.InMotionDetectorReferenceImpl", "members/com.tordevio.app.messaging.task.LoadFormVersionTaskFragment", "members/com.tordevio.sdk.messaging.forms.type.LoadListType", "members/com.tordevio.app.SettingsActivity", "members/com.tordevio.app.inmotion.DriverStatusManager", "members/com.tordevio.app.action.DrawerItem", "members/com.tordevio.app.action.DrawerListFragment", "members/com.tordevio.app.action.DrawerItemAdapter", "members/com.tordevio.app.messaging.task.LoadContactsTaskFragment", "members/com.tordevio.app.SettingsActivity$SettingsFragment", "members/com.tordevio.app.screens.ScreenActivity", "members/com.tordevio.app.screens.ScreenCardAdapter", "members/com.tordevio.sdk.messaging.forms.loader.ScreenLoader", "members/com.tordevio.app.screens.ScreenFragment", "members/com.tordevio.app.screens.ScreenTaskFragment", "members/com.tordevio.app.todo.TodoListActivity", "members/com.tordevio.app.todo.TodoListFragment", "members/com.tordevio.app.dashboard.TodoItemFragment", "members/com.tordevio.app.todo.LoadTodosTaskFragment", "members/com.tordevio.app.VideoActivity", "members/com.tordevio.app.messaging.MessageDisplayActivity", "members/com.tordevio.app.payroll.PaycheckListActivity", "members/com.tordevio.app.payroll.PaycheckListFragment", "members/com.tordevio.app.payroll.PaycheckDetailActivity", "members/com.tordevio.app.payroll.PaycheckDetailFragment", "members/com.tordevio.app.dashboard.PayrollFragment", "members/com.tordevio.app.dashboard.HOSFragment", "members/com.tordevio.app.geotab.HOSActivity", "members/com.tordevio.app.geotab.HOSService", "members/com.tordevio.app.dashboard.MyTruckFragment", "members/com.tordevio.app.dashboard.InfoCardFragment", "members/com.tordevio.app.navigation.NavigationActivity", "members/com.tordevio.app.navigation.SearchManager", "members/com.tordevio.app.navigation.PDEManager", "members/com.tordevio.app.navigation.SoftwareNoticesActivity" };
  /**
   * Empty: the module asks for no static field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  /**
   * MessagingModule's bindings join the same graph as these. Because this adapter passes overrides
   * as false, a key provided by both modules is reported as a duplicate binding instead of one
   * replacing the other.
   */
  private static final Class<?>[] INCLUDES = { MessagingModule.class };

  /**
   * Builds the adapter from the three arrays above.
   */
  public AppModule$$ModuleAdapter() {
    // ModuleAdapter's arguments are the module class, the injectable keys, the static injections,
    // overrides (false), the includes, complete (true) and library (false). With complete set,
    // every dependency of these providers must be met by this module or its includes. That holds
    // here because the only dependency, the RequestQueue that ImageLoader needs, is provided
    // below.
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false,
        INCLUDES, true, false);
  }

  /**
   * The graph calls this while it is being built, passing the AppModule instance given to the
   * ObjectGraph. Each adapter is stored under its key. A plain key is the fully qualified type
   * name. An injection site's key must match character for character, so changing a provider's
   * return type or qualifier in AppModule means changing the key both here and in that adapter's
   * constructor.
   */
  @Override
  public void getBindings(BindingsGroup map, AppModule module) {
    map.contributeProvidesBinding("android.app.Application", new ProvideApplicationProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.app.SessionEventListener", new ProvideSessionEventListenerProvidesAdapter(module));
    map.contributeProvidesBinding("com.android.volley.RequestQueue", new ProvideRequestQueueProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.loads.WeatherManager", new ProvideWeatherManagerProvidesAdapter(module));
    // ImageLoader asks the linker for the RequestQueue registered two lines up, using this same
    // type-name key, so the two strings must stay identical.
    map.contributeProvidesBinding("com.android.volley.toolbox.ImageLoader", new ProvideImageLoaderProvidesAdapter(module));
    map.contributeProvidesBinding("de.greenrobot.event.EventBus", new ProvideEventBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.auth.SessionManager", new ProvideSessionManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.auth.AppConfigManager", new ProvideAppConfigManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.util.IConfig", new ProvideConfigurationProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.loads.LoadManager", new ProvideLoadServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.loads.TodoManager", new ProvideTodoManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.loads.PayrollManager", new ProvidePayrollManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.loads.TruckManager", new ProvideTruckManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.scanning.DocumentManager", new ProvideDocumentManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.app.navigation.SearchManager", new ProvideSearchManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.app.navigation.PDEManager", new ProvidePDEManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.app.inmotion.InMotionDetector", new ProvideInMotionDetectorProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.scanning.RescanManager", new ProvideRescanManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.auth.Authentication", new ProvideAuthenticationProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.push.MessageSubscriptionManager", new ProvideMessageSubscriptionManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.messaging.ConversationManager", new ProvideConversationManagerProvidesAdapter(module));
    // A qualified key is the annotation written as @javax.inject.Named(value=...) followed by a
    // slash and the type. Here a site needs @Named("current") on a Document to receive this
    // binding. An unqualified Document is a different key and is not served.
    map.contributeProvidesBinding("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", new ProvideCurrentDocumentProvidesAdapter(module));
    // The generic argument is part of the key. A site asking for a raw List, or a List of some
    // other element type, under "batch" does not match this binding.
    map.contributeProvidesBinding("@javax.inject.Named(value=batch)/java.util.List<com.tordevio.sdk.scanning.Document>", new ProvideBatchProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=progress-activity)/java.lang.Class", new ProvideProgressActivityProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=rescan-detail-arg-name)/java.lang.String", new ProvideRescanDetailArgNameProvidesAdapter(module));
    map.contributeProvidesBinding("@javax.inject.Named(value=rescan-detail-activity)/java.lang.Class", new ProvideRescanDetailsActivityProvidesAdapter(module));
    // The raw Class element shows as java.lang.Class with no type argument, so sites must declare
    // exactly List<Class> with this name.
    map.contributeProvidesBinding("@javax.inject.Named(value=push-message-services)/java.util.List<java.lang.Class>", new PushMessageServicesProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.messaging.forms.IUIFactory", new ProvideUIFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.tordevio.sdk.util.res.ResourceManager", new ProvideResourceManagerProvidesAdapter(module));
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideResourceManager}.
   */
  public static final class ProvideResourceManagerProvidesAdapter extends ProvidesBinding<ResourceManager>
      implements Provider<ResourceManager> {
    /**
     * The instance handed to getBindings. Every get forwards to it, so any state the providers
     * use, such as AppModule's application, lives in the module and not in the adapter.
     */
    private final AppModule module;

    public ProvideResourceManagerProvidesAdapter(AppModule module) {
      // The arguments are the key, the singleton flag, the module class name and the provider
      // method name. Lookup goes by the key alone; the last two only name the provider.
      super("com.tordevio.sdk.util.res.ResourceManager", true, "com.tordevio.app.AppModule", "provideResourceManager");
      this.module = module;
      // Follows the module's library=false flag.
      setLibrary(false);
    }

    @Override
    public ResourceManager get() {
      // Because the singleton flag is true, the graph keeps this result. The module builds a
      // ResourceManager from the application's object graph.
      return module.provideResourceManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideUIFactory}.
   */
  public static final class ProvideUIFactoryProvidesAdapter extends ProvidesBinding<IUIFactory>
      implements Provider<IUIFactory> {
    private final AppModule module;

    public ProvideUIFactoryProvidesAdapter(AppModule module) {
      // Singleton, so every site shares the one anonymous factory that the module creates.
      super("com.tordevio.sdk.messaging.forms.IUIFactory", true, "com.tordevio.app.AppModule", "provideUIFactory");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public IUIFactory get() {
      return module.provideUIFactory();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#pushMessageServices}.
   */
  public static final class PushMessageServicesProvidesAdapter extends ProvidesBinding<List<Class>>
      implements Provider<List<Class>> {
    private final AppModule module;

    public PushMessageServicesProvidesAdapter(AppModule module) {
      // false: not a singleton. Every injection of this list calls the module again and gets a new
      // ArrayList holding the same two service classes, so one site changing its list does not
      // affect another.
      super("@javax.inject.Named(value=push-message-services)/java.util.List<java.lang.Class>", false, "com.tordevio.app.AppModule", "pushMessageServices");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public List<Class> get() {
      return module.pushMessageServices();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideRescanDetailsActivity}.
   */
  public static final class ProvideRescanDetailsActivityProvidesAdapter extends ProvidesBinding<Class>
      implements Provider<Class> {
    private final AppModule module;

    public ProvideRescanDetailsActivityProvidesAdapter(AppModule module) {
      // Not a singleton, but the module returns the same class literal each time, so every site
      // sees an equal value.
      super("@javax.inject.Named(value=rescan-detail-activity)/java.lang.Class", false, "com.tordevio.app.AppModule", "provideRescanDetailsActivity");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Class get() {
      return module.provideRescanDetailsActivity();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideRescanDetailArgName}.
   */
  public static final class ProvideRescanDetailArgNameProvidesAdapter extends ProvidesBinding<String>
      implements Provider<String> {
    private final AppModule module;

    public ProvideRescanDetailArgNameProvidesAdapter(AppModule module) {
      // Not cached; each injection receives the module's string literal again.
      super("@javax.inject.Named(value=rescan-detail-arg-name)/java.lang.String", false, "com.tordevio.app.AppModule", "provideRescanDetailArgName");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public String get() {
      return module.provideRescanDetailArgName();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideProgressActivity}.
   */
  public static final class ProvideProgressActivityProvidesAdapter extends ProvidesBinding<Class>
      implements Provider<Class> {
    private final AppModule module;

    public ProvideProgressActivityProvidesAdapter(AppModule module) {
      // Not cached. The module returns DocumentListActivity.class under the "progress-activity"
      // name on each injection.
      super("@javax.inject.Named(value=progress-activity)/java.lang.Class", false, "com.tordevio.app.AppModule", "provideProgressActivity");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Class get() {
      return module.provideProgressActivity();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideBatch}.
   */
  public static final class ProvideBatchProvidesAdapter extends ProvidesBinding<List<Document>>
      implements Provider<List<Document>> {
    private final AppModule module;

    public ProvideBatchProvidesAdapter(AppModule module) {
      // Not a singleton. Each injection reruns the module's check, which returns the application's
      // existing batch or has the application create it first. Sites therefore share the list the
      // application holds, not a copy kept by the graph.
      super("@javax.inject.Named(value=batch)/java.util.List<com.tordevio.sdk.scanning.Document>", false, "com.tordevio.app.AppModule", "provideBatch");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public List<Document> get() {
      return module.provideBatch();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideCurrentDocument}.
   */
  public static final class ProvideCurrentDocumentProvidesAdapter extends ProvidesBinding<Document>
      implements Provider<Document> {
    private final AppModule module;

    public ProvideCurrentDocumentProvidesAdapter(AppModule module) {
      // Because this binding is not cached, a site injected after the application's current
      // document changes receives the new document. A site injected earlier keeps the one it was
      // given.
      super("@javax.inject.Named(value=current)/com.tordevio.sdk.scanning.Document", false, "com.tordevio.app.AppModule", "provideCurrentDocument");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Document get() {
      return module.provideCurrentDocument();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideConversationManager}.
   */
  public static final class ProvideConversationManagerProvidesAdapter extends ProvidesBinding<ConversationManager>
      implements Provider<ConversationManager> {
    private final AppModule module;

    public ProvideConversationManagerProvidesAdapter(AppModule module) {
      // Singleton: one ConversationManager, built around the application, serves the whole graph.
      super("com.tordevio.sdk.messaging.ConversationManager", true, "com.tordevio.app.AppModule", "provideConversationManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public ConversationManager get() {
      return module.provideConversationManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideMessageSubscriptionManager}.
   */
  public static final class ProvideMessageSubscriptionManagerProvidesAdapter extends ProvidesBinding<MessageSubscriptionManager>
      implements Provider<MessageSubscriptionManager> {
    private final AppModule module;

    public ProvideMessageSubscriptionManagerProvidesAdapter(AppModule module) {
      // Singleton: all sites share one MessageSubscriptionManager.
      super("com.tordevio.sdk.push.MessageSubscriptionManager", true, "com.tordevio.app.AppModule", "provideMessageSubscriptionManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public MessageSubscriptionManager get() {
      return module.provideMessageSubscriptionManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideAuthentication}.
   */
  public static final class ProvideAuthenticationProvidesAdapter extends ProvidesBinding<Authentication>
      implements Provider<Authentication> {
    private final AppModule module;

    public ProvideAuthenticationProvidesAdapter(AppModule module) {
      // false: the Authentication is fetched from the application on every injection. The
      // SessionManager binding instead reads it only once, when that singleton is built.
      super("com.tordevio.sdk.auth.Authentication", false, "com.tordevio.app.AppModule", "provideAuthentication");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Authentication get() {
      return module.provideAuthentication();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideRescanManager}.
   */
  public static final class ProvideRescanManagerProvidesAdapter extends ProvidesBinding<RescanManager>
      implements Provider<RescanManager> {
    private final AppModule module;

    public ProvideRescanManagerProvidesAdapter(AppModule module) {
      // Singleton: one RescanManager for the graph.
      super("com.tordevio.sdk.scanning.RescanManager", true, "com.tordevio.app.AppModule", "provideRescanManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public RescanManager get() {
      return module.provideRescanManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideInMotionDetector}.
   */
  public static final class ProvideInMotionDetectorProvidesAdapter extends ProvidesBinding<InMotionDetector>
      implements Provider<InMotionDetector> {
    private final AppModule module;

    public ProvideInMotionDetectorProvidesAdapter(AppModule module) {
      // The key is the InMotionDetector type, while the module returns an
      // InMotionDetectorReferenceImpl. A site typed with the implementation class does not match
      // this key.
      super("com.tordevio.app.inmotion.InMotionDetector", true, "com.tordevio.app.AppModule", "provideInMotionDetector");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public InMotionDetector get() {
      return module.provideInMotionDetector();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#providePDEManager}.
   */
  public static final class ProvidePDEManagerProvidesAdapter extends ProvidesBinding<PDEManager>
      implements Provider<PDEManager> {
    private final AppModule module;

    public ProvidePDEManagerProvidesAdapter(AppModule module) {
      // Singleton: PDEManager and SearchManager are each built once around the application.
      super("com.tordevio.app.navigation.PDEManager", true, "com.tordevio.app.AppModule", "providePDEManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public PDEManager get() {
      return module.providePDEManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideSearchManager}.
   */
  public static final class ProvideSearchManagerProvidesAdapter extends ProvidesBinding<SearchManager>
      implements Provider<SearchManager> {
    private final AppModule module;

    public ProvideSearchManagerProvidesAdapter(AppModule module) {
      super("com.tordevio.app.navigation.SearchManager", true, "com.tordevio.app.AppModule", "provideSearchManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public SearchManager get() {
      return module.provideSearchManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideDocumentManager}.
   */
  public static final class ProvideDocumentManagerProvidesAdapter extends ProvidesBinding<DocumentManager>
      implements Provider<DocumentManager> {
    private final AppModule module;

    public ProvideDocumentManagerProvidesAdapter(AppModule module) {
      // Singleton: one DocumentManager is shared by all sites.
      super("com.tordevio.sdk.scanning.DocumentManager", true, "com.tordevio.app.AppModule", "provideDocumentManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public DocumentManager get() {
      return module.provideDocumentManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideTruckManager}.
   */
  public static final class ProvideTruckManagerProvidesAdapter extends ProvidesBinding<TruckManager>
      implements Provider<TruckManager> {
    private final AppModule module;

    public ProvideTruckManagerProvidesAdapter(AppModule module) {
      super("com.tordevio.sdk.loads.TruckManager", true, "com.tordevio.app.AppModule", "provideTruckManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public TruckManager get() {
      return module.provideTruckManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#providePayrollManager}.
   */
  public static final class ProvidePayrollManagerProvidesAdapter extends ProvidesBinding<PayrollManager>
      implements Provider<PayrollManager> {
    private final AppModule module;

    public ProvidePayrollManagerProvidesAdapter(AppModule module) {
      super("com.tordevio.sdk.loads.PayrollManager", true, "com.tordevio.app.AppModule", "providePayrollManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public PayrollManager get() {
      return module.providePayrollManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideTodoManager}.
   */
  public static final class ProvideTodoManagerProvidesAdapter extends ProvidesBinding<TodoManager>
      implements Provider<TodoManager> {
    private final AppModule module;

    public ProvideTodoManagerProvidesAdapter(AppModule module) {
      super("com.tordevio.sdk.loads.TodoManager", true, "com.tordevio.app.AppModule", "provideTodoManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public TodoManager get() {
      return module.provideTodoManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideLoadService}.
   */
  public static final class ProvideLoadServiceProvidesAdapter extends ProvidesBinding<LoadManager>
      implements Provider<LoadManager> {
    private final AppModule module;

    public ProvideLoadServiceProvidesAdapter(AppModule module) {
      // The key is LoadManager even though the module method is named provideLoadService. Only the
      // key matters for lookup; the method name string merely identifies the provider.
      super("com.tordevio.sdk.loads.LoadManager", true, "com.tordevio.app.AppModule", "provideLoadService");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public LoadManager get() {
      return module.provideLoadService();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideConfiguration}.
   */
  public static final class ProvideConfigurationProvidesAdapter extends ProvidesBinding<IConfig>
      implements Provider<IConfig> {
    private final AppModule module;

    public ProvideConfigurationProvidesAdapter(AppModule module) {
      // The key is the IConfig interface. The module returns a new Config, so sites must ask for
      // IConfig and not for the concrete class.
      super("com.tordevio.sdk.util.IConfig", true, "com.tordevio.app.AppModule", "provideConfiguration");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public IConfig get() {
      return module.provideConfiguration();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideAppConfigManager}.
   */
  public static final class ProvideAppConfigManagerProvidesAdapter extends ProvidesBinding<AppConfigManager>
      implements Provider<AppConfigManager> {
    private final AppModule module;

    public ProvideAppConfigManagerProvidesAdapter(AppModule module) {
      // Singleton: AppConfigManager is built once around the application.
      super("com.tordevio.sdk.auth.AppConfigManager", true, "com.tordevio.app.AppModule", "provideAppConfigManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public AppConfigManager get() {
      return module.provideAppConfigManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideSessionManager}.
   */
  public static final class ProvideSessionManagerProvidesAdapter extends ProvidesBinding<SessionManager>
      implements Provider<SessionManager> {
    private final AppModule module;

    public ProvideSessionManagerProvidesAdapter(AppModule module) {
      // Singleton, so the Authentication that the module attaches to the SessionManager is read
      // only when this binding first runs.
      super("com.tordevio.sdk.auth.SessionManager", true, "com.tordevio.app.AppModule", "provideSessionManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public SessionManager get() {
      return module.provideSessionManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideEventBus}.
   */
  public static final class ProvideEventBusProvidesAdapter extends ProvidesBinding<EventBus>
      implements Provider<EventBus> {
    private final AppModule module;

    public ProvideEventBusProvidesAdapter(AppModule module) {
      // Singleton caching keeps the first bus returned, and that is the application's own
      // EventBus. Injected sites and the application therefore use the same bus.
      super("de.greenrobot.event.EventBus", true, "com.tordevio.app.AppModule", "provideEventBus");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public EventBus get() {
      return module.provideEventBus();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideImageLoader}.
   */
  public static final class ProvideImageLoaderProvidesAdapter extends ProvidesBinding<ImageLoader>
      implements Provider<ImageLoader> {
    private final AppModule module;

    /**
     * Resolved in attach and used by get. It stays null until the linker has called attach.
     */
    private Binding<RequestQueue> queue;

    public ProvideImageLoaderProvidesAdapter(AppModule module) {
      super("com.android.volley.toolbox.ImageLoader", true, "com.tordevio.app.AppModule", "provideImageLoader");
      this.module = module;
      setLibrary(false);
    }

    /**
     * The linker calls this before get. It looks up RequestQueue by its key, naming
     * AppModule.class as the requester for the linker's error messages and using this adapter's
     * class loader to find the binding.
     */
    @Override
    public void attach(Linker linker) {
      // The unchecked cast relies on the key string naming RequestQueue. If the key and the type
      // parameter ever differed, the error would only show when get is called.
      queue = (Binding<RequestQueue>) linker.requestBinding("com.android.volley.RequestQueue", AppModule.class, getClass().getClassLoader());
    }

    /**
     * Reports the queue as a provision dependency, so graph validation knows ImageLoader needs
     * RequestQueue. The members-injection set is left untouched because the provider injects no
     * fields.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(queue);
    }

    @Override
    public ImageLoader get() {
      // queue.get() goes through the RequestQueue binding, which is a singleton, so the
      // ImageLoader wraps the same Volley queue every other site gets. Since this binding is also
      // a singleton, only one ImageLoader and one MemoryImageCache are ever built per graph.
      return module.provideImageLoader(queue.get());
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideWeatherManager}.
   */
  public static final class ProvideWeatherManagerProvidesAdapter extends ProvidesBinding<WeatherManager>
      implements Provider<WeatherManager> {
    private final AppModule module;

    public ProvideWeatherManagerProvidesAdapter(AppModule module) {
      super("com.tordevio.sdk.loads.WeatherManager", true, "com.tordevio.app.AppModule", "provideWeatherManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public WeatherManager get() {
      // Singleton: one WeatherManager built around the application.
      return module.provideWeatherManager();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideRequestQueue}.
   */
  public static final class ProvideRequestQueueProvidesAdapter extends ProvidesBinding<RequestQueue>
      implements Provider<RequestQueue> {
    private final AppModule module;

    public ProvideRequestQueueProvidesAdapter(AppModule module) {
      // Singleton: the queue created here is the very instance passed to provideImageLoader.
      super("com.android.volley.RequestQueue", true, "com.tordevio.app.AppModule", "provideRequestQueue");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public RequestQueue get() {
      return module.provideRequestQueue();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideSessionEventListener}.
   */
  public static final class ProvideSessionEventListenerProvidesAdapter extends ProvidesBinding<SessionEventListener>
      implements Provider<SessionEventListener> {
    private final AppModule module;

    public ProvideSessionEventListenerProvidesAdapter(AppModule module) {
      // Singleton: the SessionEventListener is built once around the application.
      super("com.tordevio.app.SessionEventListener", true, "com.tordevio.app.AppModule", "provideSessionEventListener");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public SessionEventListener get() {
      return module.provideSessionEventListener();
    }
  }

  /**
   * A {@code Provides} method for {@link AppModule#provideApplication}.
   */
  public static final class ProvideApplicationProvidesAdapter extends ProvidesBinding<android.app.Application>
      implements Provider<android.app.Application> {
    private final AppModule module;

    public ProvideApplicationProvidesAdapter(AppModule module) {
      // The key is the platform Application type, not com.tordevio.app.Application. Injection
      // sites typed with the app's own subclass are not served by this binding.
      super("android.app.Application", true, "com.tordevio.app.AppModule", "provideApplication");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public android.app.Application get() {
      return module.provideApplication();
    }
  }
}
