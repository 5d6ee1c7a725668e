/*
 * Opens the analytics SQLite database through the DatabaseHelper base class and obtains two
 * ORMLite DAOs, one for events and one for their key/value properties, which the persistence
 * handler reads through the getters. On first creation it builds the event, property, region and
 * language tables, then runs the version 4 migration, which drops two legacy tables. Upgrades act
 * only when the old version is 4; any other old version is just logged.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal;

import android.database.sqlite.SQLiteDatabase;

import com.bosch.myspin.keyboardlib.DatabaseHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.bosch.myspin.keyboardlib.PersistenceService;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEventProperty;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Language;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The {@link DatabaseHelper} for the analytics stuff.
 *
 */
public class AnalyticsDatabaseOpenHelper extends DatabaseHelper {
    private static final String DATABASE_NAME = "client_events.db";
    /**
     * Passed to the base class; onCreate also uses it as the target version of the migration it
     * triggers.
     */
    private static final int DATABASE_VERSION = 4;
    private static final Logger LOG = LoggerFactory
            .getLogger("AnalyticsDatabaseOpenHelper");

    private Dao<AnalyticsEvent, Long> daoAnalytics;
    private Dao<AnalyticsEventProperty, Long> daoEventProperties;

    /**
     * Creates a new instance
     *
     * @param userService the service using this helper
     */
    public AnalyticsDatabaseOpenHelper(PersistenceService userService) {
        super(userService, DATABASE_NAME, DATABASE_VERSION);
        try {
            // If either lookup throws, only a warning is logged and any DAO field not yet assigned
            // stays null, so the matching getter below returns null.
            daoAnalytics = getDao(AnalyticsEvent.class);
            daoEventProperties = getDao(AnalyticsEventProperty.class);
        } catch (SQLException e) {
            LOG.warn("Failed to get the Dao's for analytics persistence handling!");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase,
                         ConnectionSource connectionSource) {
        try {
            // Create Tables
            TableUtils.createTable(connectionSource, AnalyticsEvent.class);
            TableUtils.createTable(connectionSource, AnalyticsEventProperty.class);
            TableUtils.createTable(connectionSource, Region.class);
            TableUtils.createTable(connectionSource, Language.class);

            // Run the version 4 migration, which drops the legacy tables
            onUpgrade(sqLiteDatabase, connectionSource, 4, DATABASE_VERSION);

        } catch (SQLException e) {
            // A failing table creation is only logged; tables created before the failure remain
            // and the later ones are not attempted.
            LOG.warn("Failed to create tables for the analytics database!");
        }
    }

    // Return a Dao for the AnalyticsEvent.
    public Dao<AnalyticsEvent, Long> getDaoAnalytics() {
        // Null when the DAO lookup in the constructor failed.
        return this.daoAnalytics;
    }

    // Return a Dao for the AnalyticsEventProperty.
    public Dao<AnalyticsEventProperty, Long> getDaoEventProperties() {
        return this.daoEventProperties;
    }

    /**
     * Upgrade to the current database version. All database migration necessary
     * for migrating to a newer version of the database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        LOG.info("Upgrading db from v. " + oldVersion + " to "
                + newVersion + ".");

        // Dispatches on oldVersion alone. With oldVersion 4, which is also what onCreate passes,
        // the legacy tables are dropped; any other value leaves the schema unchanged.
        switch (oldVersion) {
            case 4:
                migrateDatabaseVersion4(db);
                break;
            default:
                break;
        }
    }

    private void migrateDatabaseVersion4(SQLiteDatabase db) {
        // IF EXISTS lets this run on a database that never had the legacy tables, as happens when
        // onCreate calls it on a fresh database.
        db.execSQL("DROP TABLE IF EXISTS clientevents");
        db.execSQL("DROP TABLE IF EXISTS client_event_data");
    }
}
