/*
 * Holds one form field both as a greenDAO row and as a node in the sync tree. Getters and setters
 * mirror the FIELD columns, and delete, update and refresh forward to FieldDao once
 * __setDaoSession has attached a session. The to-one link to FormVersion is loaded lazily and
 * cached against the key it was loaded for. During sync, Serializer.create builds an inactive
 * field that knows its parent only by UUID, and completeInactive later resolves that UUID to a
 * stored FormVersion, links both sides and marks the field active. validate runs the field's
 * JavaScript rule through JsRunner on a response value and the field's metadata.
 */
package com.tordevio.sdk.messaging.forms;

import com.tordevio.sdk.messaging.forms.internal.EntitySerializer;
import com.tordevio.sdk.messaging.forms.internal.SyncException;
import com.tordevio.sdk.messaging.forms.internal.SyncableEntity;
import com.tordevio.sdk.messaging.forms.internal.TreeSync;
import com.tordevio.sdk.messaging.forms.type.FieldType;
import com.tordevio.sdk.messaging.forms.type.InvalidFieldTypeCodeException;
import com.tordevio.sdk.util.JsRunner;
import com.google.common.collect.Lists;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.DaoException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeObject;

public class Field implements SyncableEntity
{
  /**
   * Type tag returned by getType, which identifies this entity kind to the sync layer.
   */
  public static final String SERIALIZATION_TYPE = "form_version_field";

  private Long id;

  private Date createdAt;

  private String code;

  private String uuid;

  private String label;

  private String validationRuleJavascript;

  /**
   * JSON object text. Serializer sets it only when the incoming metadata is a JSON object, and
   * getMetadataJson parses it back into a map.
   */
  private String metadata;

  private boolean visible;

  private boolean visibleIfEmpty;

  private boolean editable;

  private int sortOrder;

  private String placeholder;

  /**
   * Raw type code. getFieldType converts it to a FieldType once and caches the result, and
   * hasInputField compares it with STATIC-TEXT.
   */
  private String fieldTypeCode;

  /**
   * Local key of the parent FormVersion. getFormVersion loads by this key, and setFormVersion
   * keeps it in step with the cached object.
   */
  private Long formVersionId;

  /**
   * Parent UUID as received from sync, held while the field is inactive. completeInactive sets it
   * back to null once the parent is linked by id.
   */
  private String formVersionUuid;

  private String hash;

  /**
   * False marks a field from Serializer.create whose parent link is not yet resolved, and
   * completeInactive sets it to true. It is a nullable wrapper because its column allows NULL.
   */
  private Boolean active;

  /** Used to resolve relations */
  private transient DaoSession daoSession;

  /** Used for active entity operations. */
  private transient FieldDao myDao;

  /**
   * Cached parent object, which getFormVersion trusts only while formVersion__resolvedKey equals
   * formVersionId.
   */
  private FormVersion formVersion;

  /**
   * Key the cached formVersion was loaded for. Null means nothing has been resolved yet.
   */
  private Long formVersion__resolvedKey;

  public Field()
  {
  }

  public Field(Long id)
  {
    this.id = id;
  }

  /**
   * The argument order matches the column offsets FieldDao.readEntity reads, from id at 0 to
   * active at 16.
   */
  public Field(Long id, Date createdAt, String code, String uuid, String label,
      String validationRuleJavascript, String metadata, boolean visible, boolean visibleIfEmpty,
      boolean editable, int sortOrder, String placeholder, String fieldTypeCode, Long formVersionId,
      String formVersionUuid, String hash, Boolean active)
  {
    this.id = id;
    this.createdAt = createdAt;
    this.code = code;
    this.uuid = uuid;
    this.label = label;
    this.validationRuleJavascript = validationRuleJavascript;
    this.metadata = metadata;
    this.visible = visible;
    this.visibleIfEmpty = visibleIfEmpty;
    this.editable = editable;
    this.sortOrder = sortOrder;
    this.placeholder = placeholder;
    this.fieldTypeCode = fieldTypeCode;
    this.formVersionId = formVersionId;
    this.formVersionUuid = formVersionUuid;
    this.hash = hash;
    this.active = active;
  }

  /**
   * called by internal mechanisms, do not call yourself.
   */
  public void __setDaoSession(DaoSession daoSession)
  {
    this.daoSession = daoSession;
    // myDao is derived from the session, so passing null detaches the entity and makes delete,
    // update and refresh throw DaoException.
    myDao = daoSession != null ? daoSession.getFieldDao() : null;
  }

  public Long getId()
  {
    return this.id;
  }

  public void setId(Long id)
  {
    this.id = id;
  }

  public Date getCreatedAt()
  {
    return this.createdAt;
  }

  public void setCreatedAt(Date createdAt)
  {
    this.createdAt = createdAt;
  }

  public String getCode()
  {
    return this.code;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  @Override
  public String getUuid()
  {
    return this.uuid;
  }

  public void setUuid(String uuid)
  {
    this.uuid = uuid;
  }

  public String getLabel()
  {
    return this.label;
  }

  public void setLabel(String label)
  {
    this.label = label;
  }

  public String getValidationRuleJavascript()
  {
    return this.validationRuleJavascript;
  }

  public void setValidationRuleJavascript(String validationRuleJavascript)
  {
    this.validationRuleJavascript = validationRuleJavascript;
  }

  public String getMetadata()
  {
    return this.metadata;
  }

  public void setMetadata(String metadata)
  {
    this.metadata = metadata;
  }

  public boolean getVisible()
  {
    return this.visible;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public boolean getVisibleIfEmpty()
  {
    return this.visibleIfEmpty;
  }

  public void setVisibleIfEmpty(boolean visibleIfEmpty)
  {
    this.visibleIfEmpty = visibleIfEmpty;
  }

  public boolean getEditable()
  {
    return this.editable;
  }

  public void setEditable(boolean editable)
  {
    this.editable = editable;
  }

  public int getSortOrder()
  {
    return this.sortOrder;
  }

  public void setSortOrder(int sortOrder)
  {
    this.sortOrder = sortOrder;
  }

  public String getPlaceholder()
  {
    return this.placeholder;
  }

  public void setPlaceholder(String placeholder)
  {
    this.placeholder = placeholder;
  }

  public String getFieldTypeCode()
  {
    return this.fieldTypeCode;
  }

  public void setFieldTypeCode(String fieldTypeCode)
  {
    this.fieldTypeCode = fieldTypeCode;
  }

  public Long getFormVersionId()
  {
    return this.formVersionId;
  }

  public void setFormVersionId(Long formVersionId)
  {
    this.formVersionId = formVersionId;
  }

  public String getFormVersionUuid()
  {
    return this.formVersionUuid;
  }

  public void setFormVersionUuid(String formVersionUuid)
  {
    this.formVersionUuid = formVersionUuid;
  }

  @Override
  public String getHash()
  {
    return this.hash;
  }

  public void setHash(String hash)
  {
    this.hash = hash;
  }

  public Boolean getActive()
  {
    return this.active;
  }

  public void setActive(Boolean active)
  {
    this.active = active;
  }

  /** To-one relationship, resolved on first access. */
  public FormVersion getFormVersion()
  {
    Long __key = this.formVersionId;
    // Reloads whenever formVersionId has changed since the last resolution. For example, with key
    // 3 cached, a later setFormVersionId(7) makes the next call load id 7 instead of returning the
    // old object.
    if (formVersion__resolvedKey == null || !formVersion__resolvedKey.equals(__key)) {
      final DaoSession daoSession = this.daoSession;
      if (daoSession == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      FormVersionDao targetDao = daoSession.getFormVersionDao();
      FormVersion formVersionNew = targetDao.load(__key);
      // The load runs outside the lock, and only the object and key are swapped together, so
      // readers see a matching pair.
      synchronized (this) {
        formVersion = formVersionNew;
        formVersion__resolvedKey = __key;
      }
    }
    return formVersion;
  }

  public void setFormVersion(FormVersion formVersion)
  {
    synchronized (this) {
      this.formVersion = formVersion;
      // Setting the object also sets formVersionId and the resolved key, so the next
      // getFormVersion returns this object without a database load. A null argument clears both.
      formVersionId = formVersion == null ? null : formVersion.getId();
      formVersion__resolvedKey = formVersionId;
    }
  }

  /**
   * Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity
   * context.
   */
  public void delete()
  {
    // myDao is set only by __setDaoSession, so an entity never loaded or inserted through a
    // session fails here before any SQL runs.
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.delete(this);
  }

  /**
   * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity
   * context.
   */
  public void update()
  {
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.update(this);
  }

  /**
   * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity
   * context.
   */
  public void refresh()
  {
    if (myDao == null) {
      throw new DaoException("Entity is detached from DAO context");
    }
    myDao.refresh(this);
  }

  @Override
  public String getType()
  {
    return SERIALIZATION_TYPE;
  }

  @Override
  public Map<String, Object> getProperties()
  {
    // Keys use the snake_case names of the sync format, and sortOrder goes out as sort. The parent
    // UUID is read through getFormVersion, not formVersionUuid, so this needs an attached session
    // because getFormVersion throws DaoException when detached.
    Map<String, Object> props = new HashMap<>();
    props.put("uuid", uuid);
    props.put("created_at", createdAt);
    props.put("code", code);
    props.put("label", label);
    props.put("validation_rule_javascript", validationRuleJavascript);
    props.put("metadata", metadata);
    props.put("visible", visible);
    props.put("visible_if_empty", visibleIfEmpty);
    props.put("editable", editable);
    props.put("sort", sortOrder);
    props.put("placeholder", placeholder);
    props.put("field_type_code", fieldTypeCode);
    props.put("hash", hash);
    props.put("active", active);
    props.put("form_version_uuid", getFormVersion().getUuid());

    return props;
  }

  @Override
  public List<? extends SyncableEntity> getRelationships()
  {
    // The parent form version is the only relationship reported.
    return Lists.newArrayList(getFormVersion());
  }

  /**
   * Second pass of a sync, run after entities are stored. Each inactive field that carries a
   * parent UUID is linked to the FormVersion with that UUID, and fields whose UUID is null stay
   * inactive. A missing parent stops the loop with SyncException, while fields handled earlier
   * keep their updates. The fields come from the session's FieldDao, so they are attached and
   * f.update works.
   */
  public static void completeInactive(final DaoSession daoSession)
  {
    List<Field> fs = daoSession.getFieldDao().queryBuilder()
        .where(FieldDao.Properties.Active.eq(false)).list();
    for (Field f : fs) {
      if (f.getFormVersionUuid() != null) {
        FormVersion fv = daoSession.getFormVersionDao().queryBuilder()
            .where(FormVersionDao.Properties.Uuid.eq(f.getFormVersionUuid())).unique();
        if (fv == null) {
          throw new SyncException("Couldn't find form version " + f.getFormVersionUuid()
              + " for field " + f.getUuid());
        }
        // setFormVersion fills formVersionId before the UUID is cleared, and the single update
        // then writes the id, the null UUID and active=true together.
        f.setFormVersion(fv);
        f.setFormVersionUuid(null);
        f.setActive(true);
        f.update();

        // Adds the field to the list returned by fv.getFields, so that list includes it without a
        // reload, then writes the parent row.
        fv.getFields().add(f);
        fv.update();
      }
    }
  }

  /********** custom code ***********/

  public static class Serializer implements EntitySerializer<Field>
  {

    /**
     * Public fields named after the sync payload keys. metadata stays a raw JsonElement so that
     * values that are not objects can be ignored.
     */
    public String uuid;
    public Date createdAt;
    public String code;
    public String fieldTypeCode;
    public int sort;
    public boolean visible;
    public boolean editable;
    public boolean visibleIfEmpty;
    public String label;
    public String placeholder;
    public String validationRuleJavascript;
    public String formVersionUuid;
    public String hash;
    public JsonElement metadata;

    /**
     * Copies the mutable attributes onto an existing field and leaves uuid, createdAt,
     * formVersionUuid and active unchanged. When metadata is absent or is not a JSON object, the
     * stored metadata is kept.
     */
    @Override
    public void update(Field field)
    {
      field.setCode(this.code);
      field.setFieldTypeCode(this.fieldTypeCode);
      field.setSortOrder(this.sort);
      field.setVisible(this.visible);
      field.setEditable(this.editable);
      field.setVisibleIfEmpty(this.visibleIfEmpty);
      field.setLabel(this.label);
      field.setPlaceholder(this.placeholder);
      field.setValidationRuleJavascript(this.validationRuleJavascript);
      if (this.metadata != null && this.metadata.isJsonObject()) {
        field.setMetadata(TreeSync.getGson().toJson(this.metadata));
      }
      field.setHash(this.hash);
    }

    @Override
    public Field create(DaoSession session)
    {
      // Builds a new, unsaved field. The parent is recorded only by UUID and active is false, so
      // completeInactive can link it once the form version has been stored.
      Field field = new Field();
      field.setUuid(this.uuid);
      field.setCreatedAt(this.createdAt);
      field.setCode(this.code);
      field.setFieldTypeCode(this.fieldTypeCode);
      field.setSortOrder(this.sort);
      field.setVisible(this.visible);
      field.setEditable(this.editable);
      field.setVisibleIfEmpty(this.visibleIfEmpty);
      field.setLabel(this.label);
      field.setPlaceholder(this.placeholder);
      field.setValidationRuleJavascript(this.validationRuleJavascript);
      if (this.metadata != null && this.metadata.isJsonObject()) {
        field.setMetadata(TreeSync.getGson().toJson(this.metadata));
      }
      field.setHash(this.hash);
      field.setFormVersionUuid(this.formVersionUuid);
      field.setActive(false); // incomplete relationships
      return field;
    }

  }

  /**
   * Cache filled by getFieldType. Nothing resets it, so a later setFieldTypeCode does not change
   * the type it returns.
   */
  private FieldType fieldType;

  public FieldType getFieldType() throws InvalidFieldTypeCodeException
  {
    // If fromCode throws, nothing is cached, so the next call tries the conversion again.
    if (this.fieldType == null) {
      this.fieldType = FieldType.fromCode(this.fieldTypeCode);
    }
    return this.fieldType;
  }

  public Map<String, JsonElement> getMetadataJson()
  {
    Map<String, JsonElement> md;
    // Null metadata yields a new empty map. Otherwise the stored object text is parsed into member
    // name and element, so {"max":5} gives one entry, max, holding the primitive 5.
    if (this.getMetadata() == null) {
      md = new HashMap<>();
    } else {
      Type t = new TypeToken<Map<String, JsonElement>>() {}.getType();
      md = TreeSync.getGson().fromJson(this.getMetadata(), t);
    }
    return md;
  }

  public boolean hasInputField()
  {
    // Every type code other than STATIC-TEXT counts as taking input.
    return !this.getFieldTypeCode().equals("STATIC-TEXT");
  }

  /**
   * Validates the field for an input value.
   *
   * @param value raw form response object.
   * @return null if valid, an error message otherwise.
   */
  public String validate(Object value)
  {
    String error;
    if (this.validationRuleJavascript != null) {
      // The wrapper parses the metadata string before calling the rule, so the rule receives
      // metadata as an object. The rule source is appended after "var validate = ", so it must be
      // a function expression taking data and metadata.
      String v = "var wrapper = function(data, metadata) { var m = JSON.parse(metadata); return validate(data, m); };";
      Object res = JsRunner.call(v + "var validate = " + this.validationRuleJavascript, "wrapper",
          value, this.metadata);
      // A null result or one that is not an object counts as valid. An object is read for valid,
      // and when that is false its error string is returned, so {valid:false, error:'Required'}
      // yields Required.
      if (res == null) {
        error = null;
      } else if (res instanceof NativeObject) {
        NativeObject result = (NativeObject) res;
        error = ((Boolean) result.get("valid")).booleanValue() ? null : (String) result.get("error");
      } else {
        error = null;
      }
    } else {
      // A field without a rule accepts any value.
      error = null;
    }
    return error;
  }
}
