/*
 * Keeps the local messaging database in step with a remote tree of entities keyed by UUID. hashDb
 * and hashSubtree reduce stored entities to one SHA-256 digest over their per-entity hashes
 * ordered by UUID, so two sides can compare their contents. createOrUpdate splits incoming
 * entities into updates and inserts by whether their UUID already exists under the subtree prefix,
 * and delete removes UUIDs from the fifteen synced tables. cleanup is meant to follow a sync: it
 * completes relationships, drops and repairs conversations, then clears the session cache. Every
 * method works through the DaoSession that the ObjectGraph injects in the constructor.
 */
package com.tordevio.sdk.messaging.forms.internal;

import android.util.Log;
import android.util.Pair;

import com.tordevio.sdk.messaging.forms.Contact;
import com.tordevio.sdk.messaging.forms.ContactDao;
import com.tordevio.sdk.messaging.forms.Conversation;
import com.tordevio.sdk.messaging.forms.ConversationDao;
import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.Field;
import com.tordevio.sdk.messaging.forms.FieldDao;
import com.tordevio.sdk.messaging.forms.Form;
import com.tordevio.sdk.messaging.forms.FormDao;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.messaging.forms.FormVersionDao;
import com.tordevio.sdk.messaging.forms.MotionAgreement;
import com.tordevio.sdk.messaging.forms.MotionAgreementDao;
import com.tordevio.sdk.messaging.forms.NavigationAgreement;
import com.tordevio.sdk.messaging.forms.NavigationAgreementDao;
import com.tordevio.sdk.messaging.forms.NewsFeed;
import com.tordevio.sdk.messaging.forms.NewsFeedDao;
import com.tordevio.sdk.messaging.forms.NewsItem;
import com.tordevio.sdk.messaging.forms.NewsItemDao;
import com.tordevio.sdk.messaging.forms.RouteActivity;
import com.tordevio.sdk.messaging.forms.RouteActivityDao;
import com.tordevio.sdk.messaging.forms.Screen;
import com.tordevio.sdk.messaging.forms.ScreenDao;
import com.tordevio.sdk.messaging.forms.TodoCompletion;
import com.tordevio.sdk.messaging.forms.TodoCompletionDao;
import com.tordevio.sdk.messaging.forms.Tx;
import com.tordevio.sdk.messaging.forms.TxDao;
import com.tordevio.sdk.messaging.forms.Video;
import com.tordevio.sdk.messaging.forms.VideoDao;
import com.tordevio.sdk.messaging.forms.VideoEvent;
import com.tordevio.sdk.messaging.forms.VideoEventDao;
import com.tordevio.sdk.messaging.forms.VideoLibrary;
import com.tordevio.sdk.messaging.forms.VideoLibraryDao;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.common.hash.Hashing;
import com.google.gson.JsonObject;

import dagger.ObjectGraph;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.WhereCondition;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

public class Entities {
    /**
     * Reads the incoming entity's "uuid" property as a string. If the property is absent,
     * JsonObject.get returns null and this throws a NullPointerException. It is used both to split
     * entities into new and existing ones and to look rows up in updateEntity.
     */
    protected static final Function<TreeSync.Entity, String> getEntityUuidFn = new Function<TreeSync.Entity, String>() {
        @Override
        public String apply(TreeSync.Entity input) {
            return input.properties.get("uuid").getAsString();
        }
    };
    /**
     * Holds the same fifteen type names that delete, createEntities and updateEntities use as
     * keys. Conversations are not in it, because they are built locally from transactions rather
     * than synced directly.
     */
    static String ENTITY_SYNC_LIST = "form,transaction,form_version_field,form_version,news_item,contact,video_library,video_library_media,video_event,motion_agreement,screen,todo_completion,news_feed,route_activity,navigation_agreement";
    protected InjectingApplication mApplication;
    @Inject
    @Named("messaging-session")
    protected DaoSession mSession;

    @Inject
    protected IConfig mConfig;

    /**
     * Injection runs here, so mSession and mConfig are set before any other method can be called.
     * The graph must be able to supply both bindings that the adapter requests.
     */
    public Entities(ObjectGraph objecGraph) {
        objecGraph.inject(this);
    }

    /**
     * Covers the same fifteen types as hashSubtree, but it reads every row with loadAll instead of
     * filtering by UUID, and it keeps rows whose UUIDs collide across types.
     */
    public String hashDb() {
        List<String> hashes = getSortedHashes(getAllSyncableEntities());
        return generateHash(hashes);
    }

    /**
     * Returns the SHA-256 hash of the subtree of entities (Xactions, Forms,
     * Form Versions, etc) under the given prefix.
     *
     * @param prefix prefix shared by the UUIDs of all entities in the subtree,
     *               or an empty string ("") if every entity in the entire DB
     *               should be included in the hash
     */
    public String hashSubtree(String prefix) {
        // Because getLocalEntities indexes by UUID, rows in different tables that share a UUID
        // collapse to one entry here. The one queried last wins, and only its hash is included.
        List<SyncableEntity> entities = Lists.newArrayList(getLocalEntities(prefix).values());
        List<String> hashes = getSortedHashes(entities);
        return generateHash(hashes);
    }

    private String generateHash(List<String> hashes) {
        String s = Strings.join(hashes, "\u001E");

        String sha = null;
        try {
            // UTF-8 is a charset that every Java platform must support, so the catch is not
            // reached in practice. sha would stay null only in that case.
            byte[] bytes = s.getBytes("UTF-8");
            // Guava's HashCode.toString renders the 32-byte digest as 64 lowercase hex characters.
            sha = Hashing.sha256().hashBytes(bytes).toString();
        } catch (UnsupportedEncodingException e) {
            // checked exception
            e.printStackTrace();
        }
        return sha;
    }

    /**
     * Each table is matched with SQL LIKE prefix + "%". An empty prefix therefore matches every
     * row with a non-null UUID. Conversations are not queried. The result maps UUID to entity, and
     * createOrUpdate uses its key set to decide between insert and update.
     */
    public Map<String, SyncableEntity> getLocalEntities(String prefix) {
        List<SyncableEntity> entities = new ArrayList<>();

        // One query runs per type. The order of these calls matters only when UUIDs collide,
        // because indexByUuid keeps the last entity added for a key.
        entities.addAll(mSession.getFormDao().queryBuilder().where(FormDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getFormVersionDao().queryBuilder().where(FormVersionDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getTxDao().queryBuilder().where(TxDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getFieldDao().queryBuilder().where(FieldDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getContactDao().queryBuilder().where(ContactDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getNewsFeedDao().queryBuilder().where(NewsFeedDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getNewsItemDao().queryBuilder().where(NewsItemDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getVideoLibraryDao().queryBuilder().where(VideoLibraryDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getVideoDao().queryBuilder().where(VideoDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getVideoEventDao().queryBuilder().where(VideoEventDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getMotionAgreementDao().queryBuilder().where(MotionAgreementDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getScreenDao().queryBuilder().where(ScreenDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getTodoCompletionDao().queryBuilder().where(TodoCompletionDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getRouteActivityDao().queryBuilder().where(RouteActivityDao.Properties.Uuid.like(prefix + "%")).list());
        entities.addAll(mSession.getNavigationAgreementDao().queryBuilder().where(NavigationAgreementDao.Properties.Uuid.like(prefix + "%")).list());

        return indexByUuid(entities);
    }

    /**
     * Example: local UUIDs under the prefix are {A, B} and the incoming UUIDs are A and C. A goes
     * to updateEntities and C goes to createEntities. localUuids is computed once, before any
     * write, so inserts made during this call do not change the split. Incoming B is absent, so it
     * is left untouched; removals go through delete instead.
     */
    public void createOrUpdate(TreeSync.Subtree subtree, Collection<TreeSync.Entity> entities) {
        final Set<String> localUuids = getLocalEntities(subtree.prefix).keySet();
        Function<TreeSync.Entity, Boolean> isNewFn = new Function<TreeSync.Entity, Boolean>() {
            @Override
            public Boolean apply(TreeSync.Entity input) {
                String uuid = getEntityUuidFn.apply(input);
                return !localUuids.contains(uuid);
            }
        };

        // Multimaps.index keeps input order within each key. get(true) or get(false) returns an
        // empty list when no entity falls on that side, so both later steps still run.
        ImmutableListMultimap<Boolean, TreeSync.Entity> indexedByNew = Multimaps.index(entities, isNewFn);
        Function<TreeSync.Entity, String> getType = new Function<TreeSync.Entity, String>() {
            @Override
            public String apply(TreeSync.Entity input) {
                return input.type;
            }
        };

        ImmutableList<TreeSync.Entity> isNew = indexedByNew.get(true);
        ImmutableList<TreeSync.Entity> isNotNew = indexedByNew.get(false);
        // Groups by the incoming type string. A type that createEntities or updateEntities never
        // looks up, such as "conversation", is silently dropped.
        ImmutableListMultimap<String, TreeSync.Entity> isNewIndexedByType = Multimaps.index(isNew, getType);
        ImmutableListMultimap<String, TreeSync.Entity> isNotNewIndexedByType = Multimaps.index(isNotNew, getType);
        // Existing rows are updated before new rows are inserted.
        updateEntities(isNotNewIndexedByType);
        createEntities(isNewIndexedByType);
    }

    /**
     * The same UUID set is applied to every table. Each table deletes only the UUIDs it actually
     * holds, so callers need not know each UUID's type. Conversations are not deleted here;
     * cleanup removes the ones left without transactions.
     */
    public void delete(Set<String> uuids) {
        deleteEntities("form", uuids, mSession.getFormDao(), FormDao.Properties.Uuid);
        deleteEntities("form_version", uuids, mSession.getFormVersionDao(), FormVersionDao.Properties.Uuid);
        deleteEntities("form_version_field", uuids, mSession.getFieldDao(), FieldDao.Properties.Uuid);
        deleteEntities("transaction", uuids, mSession.getTxDao(), TxDao.Properties.Uuid);
        deleteEntities("contact", uuids, mSession.getContactDao(), ContactDao.Properties.Uuid);
        deleteEntities("news_feed", uuids, mSession.getNewsFeedDao(), NewsFeedDao.Properties.Uuid);
        deleteEntities("news_item", uuids, mSession.getNewsItemDao(), NewsItemDao.Properties.Uuid);
        deleteEntities("video_library", uuids, mSession.getVideoLibraryDao(), VideoLibraryDao.Properties.Uuid);
        deleteEntities("video_library_media", uuids, mSession.getVideoDao(), VideoDao.Properties.Uuid);
        deleteEntities("video_event", uuids, mSession.getVideoEventDao(), VideoEventDao.Properties.Uuid);
        deleteEntities("motion_agreement", uuids, mSession.getMotionAgreementDao(), MotionAgreementDao.Properties.Uuid);
        deleteEntities("screen", uuids, mSession.getScreenDao(), ScreenDao.Properties.Uuid);
        deleteEntities("todo_completion", uuids, mSession.getTodoCompletionDao(), TodoCompletionDao.Properties.Uuid);
        deleteEntities("route_activity", uuids, mSession.getRouteActivityDao(), RouteActivityDao.Properties.Uuid);
        deleteEntities("navigation_agreement", uuids, mSession.getNavigationAgreementDao(), NavigationAgreementDao.Properties.Uuid);
    }

    /**
     * These steps run in a fixed order. Relationships are completed first, then conversations with
     * no transactions are deleted, and only the remaining ones are checked for a missing first or
     * last transaction. mSession.clear() empties the greenDAO identity scopes. The bulk deletes
     * used executeDeleteWithoutDetachingEntities, which leaves deleted rows' objects cached, so
     * later reads then go back to the database.
     */
    public void cleanup() {
        Log.d("eleos-mob-sdk.messaging", "Cleaning up after completed sync.");
        // Complete objects whose associations were previously missing.
        completeRelationships();

        // Remove conversations that no longer have any transactions.
        deleteRemovedConversations();

        // Repair conversations whose first or last transaction no longer exists.
        updateDepletedConversations();

        mSession.clear();
    }

    /**
     * Creates a map of SyncableEntity objects, indexed by UUID.
     */
    protected static Map<String, SyncableEntity> indexByUuid(List<SyncableEntity> entities) {
        // If two entities share a UUID, the later one overwrites the earlier. A null UUID becomes
        // a null key, which HashMap allows.
        Map<String, SyncableEntity> indexed = new HashMap<>();
        for (SyncableEntity entity : entities) {
            indexed.put(entity.getUuid(), entity);
        }

        return indexed;
    }

    /**
     * The result follows UUID order, not query order, so the digest does not depend on which DAO
     * was read first. Example: (b, h2) and (a, h1) yield [h1, h2]. String.compareTo compares
     * UTF-16 code units. Collections.sort is stable, so equal UUIDs keep their input order.
     */
    protected List<String> getSortedHashes(List<SyncableEntity> entities) {
        List<Pair<String, String>> pairs = new ArrayList<>();
        for (SyncableEntity e : entities) {
            pairs.add(new Pair<>(e.getUuid(), e.getHash()));
        }
        Collections.sort(
                pairs, new Comparator<Pair<String, String>>() {
                    @Override
                    public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
                        return lhs.first.compareTo(rhs.first);
                    }
                }
                        );

        List<String> hashes = new ArrayList<>();
        for (Pair<String, String> p : pairs) {
            hashes.add(p.second);
        }
        return hashes;
    }

    /**
     * The fifteen synced tables are loaded in full; conversations are left out. Duplicates across
     * tables are all kept.
     */
    protected List<SyncableEntity> getAllSyncableEntities() {
        List<SyncableEntity> entities = new ArrayList<>();

        entities.addAll(mSession.getFormDao().loadAll());
        entities.addAll(mSession.getFormVersionDao().loadAll());
        entities.addAll(mSession.getTxDao().loadAll());
        entities.addAll(mSession.getFieldDao().loadAll());
        entities.addAll(mSession.getContactDao().loadAll());
        entities.addAll(mSession.getNewsFeedDao().loadAll());
        entities.addAll(mSession.getNewsItemDao().loadAll());
        entities.addAll(mSession.getVideoLibraryDao().loadAll());
        entities.addAll(mSession.getVideoDao().loadAll());
        entities.addAll(mSession.getVideoEventDao().loadAll());
        entities.addAll(mSession.getMotionAgreementDao().loadAll());
        entities.addAll(mSession.getScreenDao().loadAll());
        entities.addAll(mSession.getTodoCompletionDao().loadAll());
        entities.addAll(mSession.getRouteActivityDao().loadAll());
        entities.addAll(mSession.getNavigationAgreementDao().loadAll());

        return entities;
    }

    /**
     * Conversations are synthesized from the incoming new transactions and inserted before those
     * transactions. Each get returns an empty list for a type with no creates, which gives an
     * insert of nothing.
     */
    protected void createEntities(ImmutableListMultimap<String, TreeSync.Entity> creates) {
        createEntity(creates.get("form"), "form", mSession.getFormDao(), new Form.Serializer());
        createEntity(creates.get("form_version"), "form_version", mSession.getFormVersionDao(), new FormVersion.Serializer());
        createEntity(creates.get("form_version_field"), "form_version_field", mSession.getFieldDao(), new Field.Serializer());
        createEntity(buildNewConversations(creates.get("transaction")), "conversation", mSession.getConversationDao(), new Conversation.Serializer());
        createEntity(creates.get("transaction"), "transaction", mSession.getTxDao(), new Tx.Serializer());
        createEntity(creates.get("contact"), "contact", mSession.getContactDao(), new Contact.Serializer());
        createEntity(creates.get("news_feed"), "news_feed", mSession.getNewsFeedDao(), new NewsFeed.Serializer());
        createEntity(creates.get("news_item"), "news_item", mSession.getNewsItemDao(), new NewsItem.Serializer());
        createEntity(creates.get("video_library"), "video_library", mSession.getVideoLibraryDao(), new VideoLibrary.Serializer());
        createEntity(creates.get("video_library_media"), "video_library_media", mSession.getVideoDao(), new Video.Serializer());
        createEntity(creates.get("video_event"), "video_event", mSession.getVideoEventDao(), new VideoEvent.Serializer());
        createEntity(creates.get("motion_agreement"), "motion_agreement", mSession.getMotionAgreementDao(), new MotionAgreement.Serializer());
        createEntity(creates.get("screen"), "screen", mSession.getScreenDao(), new Screen.Serializer());
        createEntity(creates.get("todo_completion"), "todo_completion", mSession.getTodoCompletionDao(), new TodoCompletion.Serializer());
        createEntity(creates.get("route_activity"), "route_activity", mSession.getRouteActivityDao(), new RouteActivity.Serializer());
        createEntity(creates.get("navigation_agreement"), "navigation_agreement", mSession.getNavigationAgreementDao(), new NavigationAgreement.Serializer());

    }

    /**
     * Runs the same type sequence as createEntities, without the conversation step, since
     * conversations are never sent as updates.
     */
    protected void updateEntities(ImmutableListMultimap<String, TreeSync.Entity> updates) {
        updateEntity(updates.get("form"), "form", mSession.getFormDao(), new Form.Serializer());
        updateEntity(updates.get("form_version"), "form_version", mSession.getFormVersionDao(), new FormVersion.Serializer());
        updateEntity(updates.get("form_version_field"), "form_version_field", mSession.getFieldDao(), new Field.Serializer());
        updateEntity(updates.get("transaction"), "transaction", mSession.getTxDao(), new Tx.Serializer());
        updateEntity(updates.get("contact"), "contact", mSession.getContactDao(), new Contact.Serializer());
        updateEntity(updates.get("news_feed"), "news_feed", mSession.getNewsFeedDao(), new NewsFeed.Serializer());
        updateEntity(updates.get("news_item"), "news_item", mSession.getNewsItemDao(), new NewsItem.Serializer());
        updateEntity(updates.get("video_library"), "video_library", mSession.getVideoLibraryDao(), new VideoLibrary.Serializer());
        updateEntity(updates.get("video_library_media"), "video_library_media", mSession.getVideoDao(), new Video.Serializer());
        updateEntity(updates.get("video_event"), "video_event", mSession.getVideoEventDao(), new VideoEvent.Serializer());
        updateEntity(updates.get("motion_agreement"), "motion_agreement", mSession.getMotionAgreementDao(), new MotionAgreement.Serializer());
        updateEntity(updates.get("screen"), "screen", mSession.getScreenDao(), new Screen.Serializer());
        updateEntity(updates.get("todo_completion"), "todo_completion", mSession.getTodoCompletionDao(), new TodoCompletion.Serializer());
        updateEntity(updates.get("route_activity"), "route_activity", mSession.getRouteActivityDao(), new RouteActivity.Serializer());
        updateEntity(updates.get("navigation_agreement"), "navigation_agreement", mSession.getNavigationAgreementDao(), new NavigationAgreement.Serializer());
    }

    /**
     * @param subclazz Serializer subclass for entity
     * @param <T>      DaoEntity model
     */
    @SuppressWarnings("unchecked")
    protected <T extends SyncableEntity> void createEntity(ImmutableList<TreeSync.Entity> toCreate, String entityType, AbstractDao<T, Long> dao, EntitySerializer<T> subclazz) {
        // Each entity is parsed and built separately. One that fails is logged and skipped, so a
        // bad record does not abort the batch. All built objects are then inserted together in one
        // transaction by insertInTx.
        if (toCreate.size() > 0) {
            Log.d("eleos-mob-sdk.messaging", "Creating " + toCreate.size() + " " + entityType + " entities");
        }
        List<T> toInsert = new ArrayList<>();
        for (TreeSync.Entity entity : toCreate) {
            try {
                // Only the runtime class of subclazz is used: Gson builds a new serializer from
                // the JSON properties, and the passed instance's own state is ignored.
                EntitySerializer<T> v = TreeSync.sGson.fromJson(entity.properties, subclazz.getClass());
                // create receives the session so the serializer can build its entity from it.
                toInsert.add(v.create(mSession));
            } catch (Exception ex) {
                Log.e("eleos-mob-sdk.messaging", "Couldn't parse json for an entity: " + entity.properties, ex);
            }
        }
        dao.insertInTx(toInsert);
    }

    @SuppressWarnings("unchecked")
    protected <T extends SyncableEntity> void updateEntity(ImmutableList<TreeSync.Entity> toUpdate, String entityType, AbstractDao<T, Long> dao, EntitySerializer<T> subclazz) {
        if (toUpdate.size() > 0) {
            Log.d("eleos-mob-sdk.messaging", "Updating " + toUpdate.size() + " " + entityType + " entities");
        }
        for (TreeSync.Entity ent : toUpdate) {
            String uuid = getEntityUuidFn.apply(ent);
            // Entities that arrive through updateEntities already match, because createOrUpdate
            // grouped them by this same type string.
            if (!ent.type.equals(entityType)) {
                Log.e("eleos-mob-sdk.messaging", "Expected '" + entityType + "' type for " +
                        uuid + "; was '" + ent.type + "'");
                continue;
            }

            // greenDAO aliases the table as T in raw queries. unique() returns null when no row
            // matches and throws when more than one does. forCurrentThread is needed because
            // greenDAO query objects are bound to one thread.
            T o = dao.queryRawCreate("WHERE T.UUID = ?", uuid).forCurrentThread().unique();
            if (o == null) {
                Log.e("eleos-mob-sdk.messaging", "An entity with uuid " + uuid + " was expected to exist but could not be found.");
                continue;
            }

            try {
                EntitySerializer<T> v = TreeSync.sGson.fromJson(ent.properties, subclazz.getClass());
                // The parsed values are copied onto the loaded row, which keeps its local id, and
                // that row is then written back.
                v.update(o);
                dao.updateInTx(o);
            } catch (Exception ex) {
                Log.e("eleos-mob-sdk.messaging", "Couldn't parse json for an entity: " + ent.properties, ex);
            }
        }
    }

    /**
     * Takes a list of transaction TreeSync.Entities, and returns a list where
     * one entity is synthesized for each conversation UUID that is not in
     * local storage.
     */
    protected ImmutableList<TreeSync.Entity> buildNewConversations(ImmutableList<TreeSync.Entity> txs) {
        // Example: incoming transactions name conversations X, X and Y, and Y already exists
        // locally; the result is one entity for X carrying only a "uuid". The result follows
        // HashSet order. A transaction without "conversation_uuid" throws here, outside
        // createEntity's try, which stops createEntities before anything from this point on is
        // inserted.
        Collection<String> localUuidList = Collections2.transform(
                mSession.getConversationDao().loadAll(), new Function<Conversation, String>() {
                    @Override
                    public String apply(Conversation input) {
                        return input.getUuid();
                    }
                }
                                                                 );

        Collection<String> remoteUuidList = Collections2.transform(
                txs, new Function<TreeSync.Entity, String>() {
                    @Override
                    public String apply(TreeSync.Entity input) {
                        return input.properties.get("conversation_uuid").getAsString();
                    }
                }
                                                                  );

        // The HashSet removes duplicates, so each conversation is synthesized once however many
        // new transactions point to it.
        Set<String> remoteUuids = Sets.newHashSet(remoteUuidList);
        List<TreeSync.Entity> newConvos = new ArrayList<>();
        remoteUuids.removeAll(localUuidList);
        for (String uuid : remoteUuids) {
            TreeSync.Entity e = new TreeSync.Entity();
            e.type = "conversation";
            e.properties = new JsonObject();
            e.properties.addProperty("uuid", uuid);
            newConvos.add(e);
        }

        return ImmutableList.copyOf(newConvos);
    }

    /**
     * Deletes the entities whose UUIDs are in the given set, in batches of 100.
     */
    protected <T extends SyncableEntity> void deleteEntities(String entityType, Set<String> uuidsToDelete, AbstractDao<T, Long> dao, Property uuidProperty) {
        // An empty set issues no statements.
        if (uuidsToDelete.size() > 0) {
            Log.d("eleos-mob-sdk.messaging", "Deleting " + uuidsToDelete.size() + " removed " + entityType + " entities");
        }

        // Splitting into chunks keeps each IN clause to at most 100 bound parameters, well under
        // SQLite's host-parameter limit. Example: 250 UUIDs give three deletes of 100, 100 and 50.
        // These deletes leave cached objects in the identity scope, which cleanup later clears.
        for (List<String> subUuidsToDelete : Lists.partition(new ArrayList<>(uuidsToDelete), 100)) {
            dao.queryBuilder().where(uuidProperty.in(subUuidsToDelete)).buildDelete()
                    .forCurrentThread().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Completes objects whose relationship(s) were previously missing.
     */
    protected void completeRelationships() {
        // Each listed class's own completeInactive runs against the same session, in this fixed
        // order.
        Form.completeInactive(mSession);
        FormVersion.completeInactive(mSession);
        Field.completeInactive(mSession);
        Tx.completeInactive(mSession);
        Conversation.completeInactive(mSession);
        Video.completeInactive(mSession);
        NewsItem.completeInactive(mSession);
    }

    /**
     * Should any local conversations be missing all their transaction instances, they must be deleted from the DB.
     */
    protected void deleteRemovedConversations() {
        // Deletes every conversation whose _ID is not referenced by any TX row's conversation
        // column. Example: conversations 1 and 2, where TX rows point only to 1, leaves just 1.
        // This runs after completeRelationships, so transactions whose links were just completed
        // count as references.
        mSession.getConversationDao().queryBuilder().where(
                new WhereCondition.StringCondition("_ID NOT IN (SELECT DISTINCT " + TxDao.Properties.ConversationId
                        .columnName + " FROM TX)")
                                                          ).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * updateDepletedConversations is high-level glue that identifies conversations with missing first or last
     * transactions and then delegates their repair to their respective conversation instances.
     */
    private void updateDepletedConversations() {
        // T is greenDAO's alias for the conversation table, so each query correlates a
        // conversation's first or last transaction id with TX._ID. A conversation whose id column
        // is NULL also matches, since equality with NULL is never true.
        String missingFirstTransactionQuery = String.format("NOT EXISTS (SELECT _ID FROM %s WHERE %s.%s = T.%s)", "TX", "TX", TxDao.Properties.Id.columnName, ConversationDao.Properties.FirstTransactionId.columnName);
        String missingLastTransactionQuery = String.format("NOT EXISTS (SELECT _ID FROM %s WHERE %s.%s = T.%s)", "TX", "TX", TxDao.Properties.Id.columnName, ConversationDao.Properties.LastTransactionId.columnName);
        List<Conversation> missingFirstTransaction = mSession.getConversationDao().queryBuilder().where(new WhereCondition.StringCondition(missingFirstTransactionQuery)).list();
        List<Conversation> missingLastTransaction = mSession.getConversationDao().queryBuilder().where(new WhereCondition.StringCondition(missingLastTransactionQuery)).list();

        // A conversation that lacks both its first and last transaction is gathered into one set
        // before repair, rather than handled as two separate lists.
        Set<Conversation> needsRepair = new HashSet<>();
        needsRepair.addAll(missingFirstTransaction);
        needsRepair.addAll(missingLastTransaction);

        // The repair logic lives in Conversation.repairRelationships; this method only selects
        // which conversations need it.
        for (Conversation conv : needsRepair) {
            conv.repairRelationships(mSession);
        }
    }
}
