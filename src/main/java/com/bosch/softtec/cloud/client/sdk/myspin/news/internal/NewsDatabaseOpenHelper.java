/*
 * Opens the ORMLite news database, creates the message and missing-resource tables, and hands out
 * the two DAOs that the persistence handler works through. When an older database named "news" is
 * found while the new one is being created, onCreate runs the upgrade from version 1 to 2 itself.
 * The upgrade reads the old tables through a plain SQLiteOpenHelper and copies messages that were
 * complete and have an icon file. It then removes the old database file.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.news.internal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bosch.myspin.keyboardlib.DatabaseHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.bosch.myspin.keyboardlib.NewsPriority;
import com.bosch.myspin.keyboardlib.PersistenceService;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link DatabaseHelper} for the {@link PersistenceService}.
 */
public class NewsDatabaseOpenHelper extends DatabaseHelper {
    /**
     * Differs from the old database name "news", so both files can exist while messages are copied
     * across.
     */
    private static final String DATABASE_NAME = "news.db";
    /**
     * onUpgrade only has work to do when coming from version 1.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Both DAOs stay null if the lookup in the constructor fails, and the getters then return
     * null.
     */
    private Dao<InternalNewsMessage, Long> daoNews;
    private Dao<NewsResource, Long> daoResources;

    /**
     * Creates the database for the given {@link PersistenceService}.
     * @param service {@link PersistenceService} which creates this database
     */
    public NewsDatabaseOpenHelper(PersistenceService service) {
        super(service, DATABASE_NAME, DATABASE_VERSION);
        try {
            daoNews = getDao(InternalNewsMessage.class);
            daoResources = getDao(NewsResource.class);
        } catch (SQLException e) {
            LOG.warn("Failed to get the Dao's for news persistence handling!");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // The tables must exist before the migration below, because it writes copied messages
            // through daoNews.
            TableUtils.createTable(connectionSource, InternalNewsMessage.class);
            TableUtils.createTable(connectionSource, NewsResource.class);
            // A freshly created database gets no upgrade call of its own, so the copy from the old
            // file is started here.
            if (oldDatabaseExists()) {
                onUpgrade(sqLiteDatabase, connectionSource, 1, 2);
            }
        } catch (SQLException e) {
            LOG.warn("Failed to create tables for the news database!");
        }
    }

    /**
     * Returns the {@link Dao} for all {@link NewsMessage}s.
     * @return {@link Dao}
     */
    public Dao<InternalNewsMessage, Long> getDaoNews() {
        return daoNews;
    }

    /**
     * Returns the {@link Dao} for all missing {@link NewsResource}s.
     * @return {@link Dao}
     */
    public Dao<NewsResource, Long> getDaoResources() {
        return daoResources;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          ConnectionSource connectionSource,
                          int fromVersion,
                          int toVersion) {
        LOG.info("Upgrading db from v. " + fromVersion + " to " + toVersion + ".");
        switch (fromVersion) {
            case 1:
                // Opens the existing old database at version 1; the empty callbacks neither create
                // nor change anything in its schema.
                @SuppressWarnings("deprecation")
                SQLiteOpenHelper helperV1 =  new SQLiteOpenHelper(persistenceService.getContext(),
                        "news", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase sqLiteDatabase) { }

                    @Override
                    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                                          int oldDbVersion,
                                          int newDbVersion) { }

                };
                List<InternalNewsMessage> messageList = loadDatabaseVersion1News(helperV1);
                for (InternalNewsMessage message : messageList) {
                    // Each message is copied on its own, so one failing insert is logged and
                    // skipped without stopping the rest.
                    try {
                        daoNews.create(message);
                    } catch (Exception e) {
                        LOG.debug("Could not migrate news message with ID: {} - {}",
                                message.getMessageId(),
                                e.getLocalizedMessage());
                    } finally {
                        // Runs after every copy attempt, successful or not; the messages are
                        // already loaded into memory, so removing the file mid-loop does not
                        // affect the remaining copies.
                        persistenceService.getContext().deleteDatabase("news");
                    }
                }
                break;
            default :
                break;
        }
    }

    /**
     * Checks only whether the old database file exists at the platform's database path.
     */
    private Boolean oldDatabaseExists() {
        return persistenceService.getContext().getDatabasePath("news").exists();
    }

    @SuppressWarnings("NewApi")
    private List<InternalNewsMessage> loadDatabaseVersion1News(SQLiteOpenHelper helper) {
        List<InternalNewsMessage> messages = new ArrayList<>();
        Cursor messageCursor = null;
        try {
            // Missing-resource ids are read first so that each message can be flagged as complete
            // or not while its row is read.
            List<Long> incompleteMessageIds = loadDatabaseVersion1Resources(helper);

            // A distinct query over all columns with no filter, grouping or order returns every
            // old message row.
            messageCursor = helper.getReadableDatabase().query(
                    true,
                    "news_messages",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            while (messageCursor.moveToNext()) {
                InternalNewsMessage message = new InternalNewsMessage();
                message.setMessageId(messageCursor.getLong(messageCursor.getColumnIndex("message_id")));
                message.setHeadline(messageCursor.getString(messageCursor.getColumnIndex("headline")));
                message.setPublishDate(messageCursor.getLong(messageCursor.getColumnIndex("publish_date")));
                message.setAuthor(messageCursor.getString(messageCursor.getColumnIndex("author")));
                message.setSummary(messageCursor.getString(messageCursor.getColumnIndex("summary")));
                message.setPriority(NewsPriority.fromValue(messageCursor.getInt(messageCursor.getColumnIndex("priority"))));

                // A message is complete only when no missing-resource row names it; for example,
                // with missing ids [7], message 7 gets false and is dropped below.
                message.setComplete(!incompleteMessageIds.contains(message.getMessageId()));
                message.setExpiryDate(messageCursor.getLong(messageCursor.getColumnIndex("expiry_date")));

                // Uses the same layout as the persistence handler, so message 42 gets content
                // under <storage>/42 and icon <storage>/42/42.png.
                String basePath = persistenceService.getStoragePath() + File.separator + message.getMessageId();
                message.setContentPath(basePath);
                message.setIconPath(basePath + File.separator + message.getMessageId() + ".png");

                File iconFile = new File(message.getIconPath());
                // Only complete messages whose icon file is already on disk are carried over; all
                // others are left behind with the old database.
                if (iconFile.exists() && message.getComplete()) {
                    messages.add(message);
                }
            }
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            if (messageCursor != null) {
                messageCursor.close();
            }
        }
        return messages;
    }

    @SuppressWarnings("NewApi")
    private List<Long> loadDatabaseVersion1Resources(SQLiteOpenHelper helper) {
        List<Long> messageIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(
                    true,
                    "missing_news_resources",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                // One id is added per missing resource, so a message can appear more than once;
                // callers only test membership.
                messageIds.add(cursor.getLong(cursor.getColumnIndex("news_messages_message_id")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageIds;
    }

    private static final Logger LOG = LoggerFactory.getLogger("NewsDatabaseOpenHelper");
}
