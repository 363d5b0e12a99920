/*
 * Loads a form version either directly by id or as the current version of the active form with a
 * given code. The id path only checks that the version is active; the code path also requires the
 * current version to exist and report isSupported(). deliverResult keeps the last non-null
 * version, so a later failed lookup still hands observers the earlier version. onStartLoading
 * queries again while nothing has been found.
 */
package com.tordevio.sdk.messaging.forms.loader;

import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.tordevio.sdk.messaging.forms.DaoSession;
import com.tordevio.sdk.messaging.forms.Form;
import com.tordevio.sdk.messaging.forms.FormDao;
import com.tordevio.sdk.messaging.forms.FormVersion;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.dao.query.QueryBuilder;

import javax.inject.Inject;
import javax.inject.Named;

public class FormVersionLoader extends AsyncTaskLoader<FormVersion> {
    @Inject
    @Named("messaging-session")
    protected DaoSession mSession;
    @Inject
    protected IConfig mConfig;

    protected FormVersion mFormVersion = null;
    protected Long mId = null;
    protected String mCode = null;

    /**
     * Load a specific version of a form based on its id
     *
     * @param application
     * @param id
     */
    public FormVersionLoader(InjectingApplication application, long id) {
        super(application);
        application.getObjectGraph().inject(this);

        mId = id;
    }

    /**
     * Search for the current version of a form based on its code
     *
     * @param application
     * @param code
     */
    public FormVersionLoader(InjectingApplication application, String code) {
        super(application);
        application.getObjectGraph().inject(this);

        mCode = code;
    }

    @Override
    public FormVersion loadInBackground() {
        Log.d("eleos-mob-sdk.messaging", "Reading FormVersion from the database (id=" + mId + " code=" + mCode + ")");

        FormVersion formVersion = null;

        // The id takes priority when it is set; each constructor assigns only one of the two keys.
        if (mId != null) {
            // FormVersion ID was supplied

            formVersion = mSession.getFormVersionDao().load(mId);

            if (formVersion != null) {
                if (!formVersion.getActive()) {
                    formVersion = null;
                }
            }
        } else if (mCode != null) {
            // Form code was supplied

            QueryBuilder<Form> qb = mSession.getFormDao().queryBuilder();

            Form form = qb
                    .where(qb.and(FormDao.Properties.Code.eq(mCode), FormDao.Properties.Active.eq(true)))
                    .unique();

            if (form != null) {
                // Example: an active form whose current version is active but unsupported yields
                // null rather than any other version.
                if ((form.getCurrentFormVersion() != null)
                        && (form.getCurrentFormVersion().getActive())
                        && form.getCurrentFormVersion().isSupported()) {

                    formVersion = form.getCurrentFormVersion();
                }
            }
        } else {
            // Reached only when the code constructor received null, since the id constructor sets
            // mId every time.
            throw new IllegalStateException("Neither the FormVersion id nor the Form code are assigned.");
        }

        return formVersion;
    }

    @Override
    public void deliverResult(FormVersion formVersion) {
        // A null result does not clear the cache: if a version was found before, that version is
        // delivered again; otherwise null is delivered.
        if (formVersion != null) {
            Log.d("eleos-mob-sdk.messaging", "Read FormVersion " + formVersion.getUuid() + ".");
            mFormVersion = formVersion;
        } else {
            Log.d("eleos-mob-sdk.messaging", "Could not find a matching FormVersion.");
        }

        if (isStarted()) {
            super.deliverResult(mFormVersion);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mFormVersion != null) {
            deliverResult(mFormVersion);
        }

        // While nothing has been found, every start triggers another query.
        if (takeContentChanged() || mFormVersion == null) {
            forceLoad();
        }
    }
}
