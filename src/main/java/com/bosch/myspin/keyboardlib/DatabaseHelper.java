package com.bosch.myspin.keyboardlib;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

/**
 * Base ORMLite open helper bound to a persistence service.
 *
 * @see OrmLiteSqliteOpenHelper
 */
public abstract class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Version and file name are used only by the single-argument constructor.
     */
    private static final int VERSION = 1;

    private static final String DATABASE_NAME = "default_database.db";

    protected PersistenceService persistenceService;

    /**
     * Constructor.
     *
     * @param persistenceService The service, which needs ORMLite for persistence.
     * @param databaseName       The name of the SQLite file.
     * @param version            The data model version number.
     */
    protected DatabaseHelper(final PersistenceService persistenceService,
                             final String databaseName, final int version) {
        // The context is read from the service once, here. A null cursor factory selects the
        // default one.
        super(persistenceService.getContext(), databaseName, null, version);

        this.persistenceService = persistenceService;
    }

    /**
     * Constructor.
     *
     * @param persistenceService The service, which needs ORMLite for persistence.
     */
    public DatabaseHelper(final PersistenceService persistenceService) {
        // PersistenceHandler creates helpers by reflection through this constructor's signature,
        // so subclasses need an accessible constructor taking only a PersistenceService.
        super(persistenceService.getContext(), DATABASE_NAME, null, VERSION);

        this.persistenceService = persistenceService;
    }

    /**
     * @return The attached persistence service.
     */
    public PersistenceService getPersistenceService() {
        return persistenceService;
    }

}
