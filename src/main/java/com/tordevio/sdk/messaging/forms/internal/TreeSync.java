/*
 * Reconciles a local greenDAO store with a server tree over Volley, and exposes static
 * unread-count queries. sync sends a root GET to /sync carrying a hash of the whole local
 * database. Recurser reads each reply: a list of subtrees leads to one GET per subtree whose local
 * hash differs, in turn, and a list of entity hashes leads to a PUT of the local entities that
 * differ. Every PUT reply is gathered into one list and applied in a single SQLite transaction by
 * updateEntities. Progress and outcome are reported as EventBus events, and with immediate
 * schedulers the calling thread waits on each request future.
 */
package com.tordevio.sdk.messaging.forms.internal;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.event.ConversationsChangedEvent;
import com.tordevio.sdk.messaging.event.ConversationsUnchangedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeFailedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeStartedEvent;
import com.tordevio.sdk.messaging.event.SynchronizeSucceededEvent;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.NewsItem;
import com.tordevio.sdk.messaging.forms.NewsItemDao;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.messaging.forms.TxDao;
import com.tordevio.sdk.util.ContextualRequest;
import com.tordevio.sdk.util.ContextualResponse;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.Iso8601DateAdapter;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import dagger.ObjectGraph;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TreeSync implements Runnable {

 /**
  * Built once at class load and shared by every instance, the static helpers and Entity, so all
  * JSON in and out follows createGson's naming and date rules.
  */
 public static final Gson sGson = TreeSync.createGson();

 @Inject protected IConfig mConfig;
 @Inject protected EventBus mEventBus;
 @Inject protected RequestQueue mRequestQueue;
 @Inject protected SessionManager mSessionManager;
 @Inject @Named("messaging-session") protected DaoSession mSession;

 protected InjectingApplication mApplication;
 protected Entities mEntities;

 /**
  * Field injection has to happen here, before any sync, because buildRequest and sync read the
  * injected config, queue, session manager and DAO session.
  */
 public TreeSync(ObjectGraph og) {
  og.inject(this);
  mEntities = new Entities(og);
 }

 @Override
 public void run() {
  this.sync();
 }

 public static Gson getGson() {
  return sGson;
 }

 /**
  * Returns null when the Tx table is empty, the number of distinct conversations having at least
  * one unread Tx otherwise, and 0 if anything throws.
  */
 public static Integer getUnreadCount(DaoSession session) {
  Integer count;
  try {
   if (session.getTxDao().count() == 0) count = null;
   else {
    List<Tx> unreadTx = session.getTxDao().queryBuilder().where(
      TxDao.Properties.ReadAt.isNull()).list();

    // Counts conversations, not messages: unread Tx rows in conversations A, A and B give the UUID
    // set {A, B} and a count of 2.
    Set<String> unreadUuids = Sets.newHashSet(Collections2.transform(unreadTx,
      new Function<Tx, String>() {
       @Override
       public String apply(Tx input) {
        return input.getConversation().getUuid();
       }}));
    count = unreadUuids.size();
   }
  } catch (Exception ex) {
   Log.i("eleos-mob-sdk.messaging", "Error getting unread count: " + ex.getMessage(), ex);
   count = 0;
  }

  return count;
 }

 /**
  * Returns null when there are no news items at all; unlike getUnreadCount it catches nothing, so
  * query errors reach the caller.
  */
 public static Integer getUnreadNewsCount(DaoSession session, String slug) {
  List<NewsItem> allUnreadNewsItems;
  if (session.getNewsItemDao().count() == 0) return null;

  // With a slug, only unread active items in the active feed with that slug are counted, through a
  // raw join on NEWS_FEED aliased NF against the item table aliased T.
  if (slug != null) {
   allUnreadNewsItems = session.getNewsItemDao().queryRawCreate(" INNER JOIN NEWS_FEED NF ON " +
     "NF._ID = T.NEWS_FEED_ID WHERE NF.SLUG = ? AND NF.ACTIVE " +
     "= 1 AND T.ACTIVE = 1 AND T.READ_AT IS NULL", slug).list();
  } else {
   QueryBuilder<NewsItem> query = session.getNewsItemDao().queryBuilder();
   // Without a slug, only unread items attached to no feed are counted.
   query = query.where(query.and(NewsItemDao.Properties.NewsFeedId.isNull(),
      NewsItemDao.Properties.ReadAt.isNull()));

   allUnreadNewsItems = query.list();
  }

  return allUnreadNewsItems.size();
 }

 /**
  * Posts SynchronizeStartedEvent first and always posts SynchronizeEndedEvent last, with exactly
  * one of succeeded or failed between them once the network phase completes.
  */
 protected void sync() {
  mEventBus.post(new SynchronizeStartedEvent());

  final SQLiteDatabase db = mSession.getDatabase();

  this.rootSync()
      .flatMap(new Recurser())
      .onErrorReturn(new Func1<Throwable, ContextualResponse<SyncResponseResult>>() {
       @Override
       public ContextualResponse<SyncResponseResult> call(Throwable throwable) {
        // An error anywhere in the request chain becomes a single null element; updateEntities
        // throws on null, so the apply step then fails and rolls back.
        Log.e("eleos-mob-sdk.messaging", "Error occurred while syncing: ", throwable);
        return null;
       }
      })
      .collect(new Func0<List<ContextualResponse<SyncResponseResult>>>() {
       @Override
       public List<ContextualResponse<SyncResponseResult>> call() {
        // Collecting into one list delays every database write until all requests have finished,
        // so a partial network run never touches the store.
        return new ArrayList<ContextualResponse<SyncResponseResult>>();
       }

      }, new Action2<List<ContextualResponse<SyncResponseResult>>, ContextualResponse<SyncResponseResult>>() {
       @Override
       public void call(List<ContextualResponse<SyncResponseResult>> accum,
           ContextualResponse<SyncResponseResult> item) {
        accum.add(item);
       }
      })

      .observeOn(Schedulers.immediate())
      .subscribeOn(Schedulers.immediate())

      .subscribe(new Action1<List<ContextualResponse<SyncResponseResult>>>() {
       @Override
       public void call(List<ContextualResponse<SyncResponseResult>> responses) {
        try {
         boolean wasChanged = false;
         // Every update plus cleanup shares one transaction; if any response throws,
         // setTransactionSuccessful is skipped and endTransaction in the finally block rolls the
         // whole batch back.
         db.beginTransaction();
         for (ContextualResponse<SyncResponseResult> response : responses)
          if (updateEntities(response))
           wasChanged = true;
         mEntities.cleanup();
         db.setTransactionSuccessful();

         // The unread count is read before endTransaction on this same thread, so it already
         // reflects the uncommitted changes.
         if (wasChanged)
          mEventBus.post(new ConversationsChangedEvent(getUnreadCount(mSession)));
         else
          mEventBus.post(new ConversationsUnchangedEvent());

         mEventBus.post(new SynchronizeSucceededEvent());
        } catch (Exception ex) {
         ex.printStackTrace();
         mEventBus.post(new SynchronizeFailedEvent());
        } finally {
         // Runs on both success and failure, so the transaction is always closed and the ended
         // event always follows.
         db.endTransaction();
         mEventBus.post(new SynchronizeEndedEvent());
        }

       }
      });
 }

 /**
  * Overload for GET requests with no body.
  */
 protected <T> RequestFuture<ContextualResponse<T>> buildRequest(int method, T context, String path, boolean syncAll) {
  return this.buildRequest(method, context, path, null, syncAll);
 }

 protected <T> RequestFuture<ContextualResponse<T>> buildRequest(int method, T context, String path,
   String body, boolean syncAll) {
  // When the session manager reports it logged out, no request is queued and null is returned.
  if (mSessionManager.logoutIfUnauthenticated()) return null;

  Map<String, String> headers = new HashMap<String, String>();
  headers.put("Client-Key", mConfig.getClientKey());
  headers.put("Authorization", "Token token=" + mSessionManager.getAuthentication().getToken());
  // The Accept header names the media type and embeds the entity list the client can sync, inside
  // quotes.
  headers.put("Accept", "application/vnd+eleos.sync-tree+json;entities=\""+ Entities.ENTITY_SYNC_LIST + "\"");
  if (syncAll){
	  // Only the root sync sends the database hash, prefixed with "v1-", so the server can answer
	  // 304 when nothing differs anywhere.
	  headers.put("If-None-Match", "v1-" + mEntities.hashDb());
  }

  // The future serves as both success and error listener, so a blocking get either returns the
  // response or throws the Volley error.
  RequestFuture<ContextualResponse<T>> future = RequestFuture.newFuture();
  ContextualRequest<T> req;
  // The context object travels with the request and comes back on the response, which is how later
  // steps know which subtree or PUT a reply belongs to.
  if (body == null)
   req = new ContextualRequest<T>(method,
     mConfig.getBaseUrl() + path, new HashMap<String, String>(), headers, future, future, context);
  else
   req = new ContextualRequest<T>(method,
     mConfig.getBaseUrl() + path, new HashMap<String, String>(), headers, body, future, future, context);

  // A 30000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry waits the same 30
  // seconds again.
  req.setRetryPolicy(
	new DefaultRetryPolicy(
		30000,
		1,
		1.0F));

  mRequestQueue.add(req);
  return future;
 }

 protected Observable<ContextualResponse<SyncResponseResult>> rootSync() {
  Log.d("eleos-mob-sdk.messaging", "Building root-sync");

  // The root subtree has an empty prefix and no hash; its context marks it as a GET result.
  Subtree root = new Subtree("/sync", "", null);
  RequestFuture<ContextualResponse<SyncResponseResult>> future =
    this.<SyncResponseResult>buildRequest(
      Request.Method.GET, SyncResponseResult.fromSubtree(root), root.path, true);

  return Observable.from(future);

 }

 /**
  * Same as the root GET but without If-None-Match, because mismatched subtree hashes have already
  * been found locally.
  */
 protected Observable<ContextualResponse<SyncResponseResult>> subtreeSync(Subtree subtree) {
  Log.d("eleos-mob-sdk.messaging", "Building subtree-sync for subtree " + subtree);

  RequestFuture<ContextualResponse<SyncResponseResult>> future =
    this.<SyncResponseResult>buildRequest(
      Request.Method.GET, SyncResponseResult.fromSubtree(subtree), subtree.path, false);

  return Observable.from(future);
 }

 protected Observable<ContextualResponse<SyncResponseResult>> branchSync(Subtree subtree, Map<String, Entity> body) {
  // Returns null instead of an observable when nothing needs sending.
  if (body.size() > 0) {
   Log.d("eleos-mob-sdk.messaging", "Building branch-sync for subtree " + subtree);

   // We need to unpack and pack the map back into a PutSyncContext, since we
   // can't get the raw body passed back to us.
   PutSyncContext context = new PutSyncContext();
   // Keeps the requested keys so updateEntities can delete any of them the server leaves out of
   // its reply.
   context.requestedUuids = body.keySet();
   context.subtree = subtree;

   // sGson serializes nulls, so UUIDs that are only requested from the server still appear in the
   // body as JSON null.
   String bodyStr = sGson.toJson(body);

   Log.d("eleos-mob-sdk.messaging", "Branch body: " + bodyStr);

   RequestFuture<ContextualResponse<SyncResponseResult>> future =
     this.<SyncResponseResult>buildRequest(
       Request.Method.PUT, SyncResponseResult.fromPutSyncContext(context), subtree.path, bodyStr, false);

   return Observable.from(future);
  } else {
   Log.d("eleos-mob-sdk.messaging", "No changes to sync for subtree " + subtree);

   return null;
  }
 }

 /**
  * Builds the PUT body from three cases, for example remote {a:h1, b:h2} and local {b with hash
  * h9, c}: a is missing locally and maps to null, c is unknown remotely and is sent, b differs and
  * is sent, giving {a:null, b, c}.
  */
 protected Map<String, Entity> buildBranchSyncBody(Subtree subtree, Map<String, String> remote) {
  Map<String, SyncableEntity> local = mEntities.getLocalEntities(subtree.prefix);

  Map<String, Entity> body = new HashMap<String, Entity>();

  // Find all the locally missing items and fill the body with nulls.
  Set<String> newRemoteUuids = Sets.difference(remote.keySet(), local.keySet());
  for (String s : newRemoteUuids) {
   body.put(s, null);
  }

  // Additionally, send the local entities that the remote side doesn't list.
  Map<String, SyncableEntity> newLocalEntities = Maps.<String, SyncableEntity>newHashMap(local);
  // Copying local and removing the remote keys leaves just the entities the server does not have.
  for (String uuid : remote.keySet()) {
   newLocalEntities.remove(uuid);
  }
  for (Map.Entry<String, SyncableEntity> entry : newLocalEntities.entrySet()) {
   body.put(entry.getKey(), Entity.fromSyncableEntity(entry.getValue()));
  }

  // Finally, check each remote item that matches a local one: if they aren't
  // the same, send the local one.
  Set<String> commonUuids = Sets.intersection(remote.keySet(), local.keySet());
  for (String uuid : commonUuids) {
   String remoteHash = remote.get(uuid);
   SyncableEntity localEntity = local.get(uuid);
   // Entities whose hashes match are left out, so the body holds only what differs.
   if (!remoteHash.equals(localEntity.getHash()))
    body.put(uuid, Entity.fromSyncableEntity(localEntity));
  }

  return body;
 }

 /**
  * Applies one PUT reply: returned entities are created or updated and requested UUIDs missing
  * from the reply are deleted; true means something changed.
  */
 protected boolean updateEntities(ContextualResponse<SyncResponseResult> response) throws UnsupportedEncodingException {

  // A GET-context response throws here, so only PUT replies may reach the collected list.
  if ( response != null && response.getContext() != null && !response.getContext().isPutSyncResult() ){
   throw new IllegalArgumentException("updateEntities expects a PUT /sync result.");
  }

  // A null response, as produced by the error handlers, also throws, which fails the whole sync
  // transaction.
  if ( response == null ){
   Log.w(mConfig.getTag(), "Network response is null, aborting..." );
   throw new IllegalArgumentException("Null response passed to updateEntities");
  }

  NetworkResponse resp = response.getNetworkResponse();

  // Grab the request uuids and subtree out of the context, and then unpack the
  // body; we need to parse the entities from the container, and then thread the
  // previous request uuid through.
  Set<String> requested = response.getContext().putSyncResult.requestedUuids;
  Subtree subtree = response.getContext().putSyncResult.subtree;

  // Decodes the body with the charset from the response headers; parseCharset falls back to
  // ISO-8859-1 when the header names none.
  String s = new String(resp.data, HttpHeaderParser.parseCharset(resp.headers));

  Map<String, Entity> entities = sGson.fromJson(s, EntitiesContainer.class).entities;

  mEntities.createOrUpdate(subtree, entities.values());

  if (entities.size() > 0)
   Log.d("eleos-mob-sdk.messaging", "Creating and updating " +
     entities.size() + " entities for subtree " + subtree);

  // Requested {a, b, c} with returned {a, b} deletes c, since the server omitting a requested UUID
  // means it no longer exists.
  Set<String> toDelete = Sets.difference(requested, entities.keySet());
  if (toDelete.size() > 0)
   Log.d("eleos-mob-sdk.messaging", "Deleting " +
     toDelete.size() + " missing entities for subtree " + subtree);

  mEntities.delete(toDelete);

  return entities.size() > 0 || toDelete.size() > 0;
 }

 /**
  * The same adapter handles java.util.Date, Timestamp and java.sql.Date, so all three read and
  * write ISO 8601 strings.
  */
 protected static Gson createGson() {
  Iso8601DateAdapter dateAdapter = new Iso8601DateAdapter();

  return new GsonBuilder()
      .serializeNulls()
      .registerTypeAdapter(java.util.Date.class, dateAdapter)
      .registerTypeAdapter(Timestamp.class, dateAdapter)
      .registerTypeAdapter(java.sql.Date.class, dateAdapter)
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
      .create();
 }

 /**
  * The factories set exactly one of the two fields, and the is* checks tell a GET context from a
  * PUT context by which is non-null.
  */
 static protected class SyncResponseResult {
  public Subtree getSyncResult;
  public PutSyncContext putSyncResult;

  static public SyncResponseResult fromSubtree(Subtree subtree) {
   SyncResponseResult res = new SyncResponseResult();
   res.getSyncResult = subtree;
   return res;
  }

  static public SyncResponseResult fromPutSyncContext(PutSyncContext context) {
   SyncResponseResult res = new SyncResponseResult();
   res.putSyncResult = context;
   return res;
  }

  public boolean isGetSyncResult() {
   return this.getSyncResult != null;
  }

  public boolean isPutSyncResult() {
   return this.putSyncResult != null;
  }
 }

 static protected class PutSyncContext {
  public Set<String> requestedUuids;
  public Subtree subtree;
 }

 /**
  * JSON wrapper for a hashes reply mapping UUID to content hash.
  */
 static protected class HashesContainer {
  public Map<String, String> hashes;
 }

 static protected class SubtreesContainer {
  public List<Subtree> subtrees;
 }

 static protected class EntitiesContainer {
  public Map<String, Entity> entities;
 }

 public static class Entity {
  public String type;
  public JsonObject properties;

  static public Entity fromSyncableEntity(SyncableEntity syncableEntity) {
   Entity entity = new Entity();
   entity.type = syncableEntity.getType();
   // Properties are turned into a JSON tree by the shared Gson, so they follow the same naming and
   // date rules as the rest of the exchange.
   entity.properties = sGson.toJsonTree(syncableEntity.getProperties()).getAsJsonObject();
   return entity;
  }
 }

 /**
  * The path is the URL suffix to request, the prefix selects which local entities belong to it,
  * and the hash is the server's digest used to skip unchanged subtrees.
  */
 static protected class Subtree {
  public String path;
  public String prefix;
  public String hash;

  public Subtree() {
  }

  public Subtree(String path, String prefix, String hash) {
   this.path = path;
   this.prefix = prefix;
   this.hash = hash;
  }

  @Override
  public String toString() {
   StringBuilder b = new StringBuilder();
   b.append("<")
       .append("Subtree")
       .append(" path=").append(this.path)
       .append(" prefix=").append(this.prefix)
       .append(" hash=").append(this.hash)
       .append(">");
   return b.toString();
  }
 }

 /**
  * Turns one GET reply into the next requests: 304 and unexpected codes yield null, a subtrees
  * reply yields GETs for the changed subtrees, and a hashes reply yields one PUT.
  */
 protected class Recurser implements Func1<ContextualResponse<SyncResponseResult>, Observable<ContextualResponse<SyncResponseResult>>> {
  @Override
  public Observable<ContextualResponse<SyncResponseResult>> call(ContextualResponse<SyncResponseResult> response) {
   NetworkResponse resp = response.getNetworkResponse();

   Observable<ContextualResponse<SyncResponseResult>> observable = null;

   int statusCode = resp.statusCode;
   if (statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
    Log.d("eleos-mob-sdk.messaging", "Server indicates hashes are identical.");
   } else if (statusCode == HttpURLConnection.HTTP_OK) {
    try {
     String s = new String(resp.data, HttpHeaderParser.parseCharset(resp.headers));
     JsonObject obj = sGson.fromJson(s, JsonObject.class);

     Log.d("eleos-mob-sdk.messaging", "Parsed response as JsonObject: " + obj);

     // Subtrees are tested before hashes, so a reply containing both keys is treated as a subtrees
     // reply.
     if (obj.has("subtrees")) {
      Log.d("eleos-mob-sdk.messaging", "Handling response with for subtree " + response.getContext().getSyncResult);
      Log.d("eleos-mob-sdk.messaging", "Processing subtrees");
      observable = this.handleSubtrees(obj);
     } else if (obj.has("hashes")) {
      Log.d("eleos-mob-sdk.messaging", "Processing hashes");
      Map<String, String> remote = sGson.fromJson(obj, HashesContainer.class).hashes;
      // The GET context's subtree supplies the prefix for finding local entities and the path that
      // the PUT reuses.
      Map<String, Entity> body = buildBranchSyncBody(response.getContext().getSyncResult, remote);
      observable = branchSync(response.getContext().getSyncResult, body);
     } else {
      Log.e("eleos-mob-sdk.messaging", "Invalid response");
     }
    } catch (UnsupportedEncodingException e) {
     Log.e("eleos-mob-sdk.messaging", "Invalid encoding in response");
     e.printStackTrace();
    }
   } else {
    Log.e("eleos-mob-sdk.messaging", "Unexpected server response status code:" + statusCode);
   }

   return observable;
  }

  /**
   * Compares each server subtree hash with hashSubtree on its prefix and requests only the ones
   * that differ, so a matching subtree costs no network call.
   */
  protected Observable<ContextualResponse<SyncResponseResult>> handleSubtrees(JsonObject response) {
   List<Subtree> subtrees = sGson.fromJson(response, SubtreesContainer.class).subtrees;
   List<Subtree> mismatched = new ArrayList<Subtree>();
   for (Subtree stree : subtrees) {
    String hash = mEntities.hashSubtree(stree.prefix);
    if (stree.hash.equals(hash)) {
     Log.d("eleos-mob-sdk.messaging", "No changes for subtree (" + stree.prefix + "), skipping request.");
    } else {
     mismatched.add(stree);
    }
   }

   // concatMap runs the subtree requests one after another, and each reply is fed back into this
   // Recurser, so nested subtrees are walked depth-first.
   return Observable.from(mismatched).concatMap(new Func1<Subtree, Observable<ContextualResponse<SyncResponseResult>>>() {
    @Override
    public Observable<ContextualResponse<SyncResponseResult>> call(Subtree subtree) {
     // onErrorReturn per subtree lets the remaining subtrees still run after one fails, but the
     // null it emits later makes the apply step fail.
     return subtreeSync(subtree)
         .flatMap(Recurser.this)
         .onErrorReturn(sErrorFn);
    }
   });
  }
 }

 /**
  * Shared error handler that prints the stack trace and emits null in place of a response.
  */
 static protected final Func1<Throwable, ContextualResponse<SyncResponseResult>> sErrorFn = new Func1<Throwable, ContextualResponse<SyncResponseResult>>() {
  @Override
  public ContextualResponse<SyncResponseResult> call(Throwable throwable) {
   throwable.printStackTrace();
   return null;
  }
 };
}
