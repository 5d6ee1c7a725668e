package com.bosch.softtec.cloud.client.sdk.myspin.news.internal;

import com.bosch.myspin.keyboardlib.FileHashUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.bosch.myspin.keyboardlib.NewsMessage;
import com.bosch.myspin.keyboardlib.PersistenceHandler;
import com.bosch.myspin.keyboardlib.PersistenceService;
import com.bosch.myspin.keyboardlib.ResultCallback;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Handler for different news database request.
 */
public class NewsPersistenceHandler extends PersistenceHandler<NewsDatabaseOpenHelper> {
    private static final Logger LOG = LoggerFactory.getLogger("NewsPersistenceHandler");

    private Dao<InternalNewsMessage, Long> newsDao;

    private Dao<NewsResource, Long> resourceDao;

    private String basePath;

    public NewsPersistenceHandler(PersistenceService persistenceService) {
        super(NewsDatabaseOpenHelper.class, persistenceService);
        basePath = persistenceService.getStoragePath();

        newsDao = databaseHelper.getDaoNews();
        resourceDao = databaseHelper.getDaoResources();
    }

    /**
     * Load all news messages with all resources.
     * @return {@link List} of all news messages with resources
     * @throws SQLException Error in database handling.
     */
    public synchronized List<NewsMessage> loadCompleteMessages() throws SQLException {
        List<NewsMessage> messagesComplete = new ArrayList<>();
        // Only rows flagged complete are returned. The paths are rebuilt because they have no
        // column.
        List<InternalNewsMessage> messages = newsDao.queryForEq("complete", true);
        for (NewsMessage message : messages) {
            String basePath = this.basePath + File.separator + message.getMessageId();
            message.setContentPath(basePath);
            // The icon path <base>/<id>/<id>.png must match the file written in saveMessages.
            message.setIconPath(basePath + File.separator + message.getMessageId() + ".png");
            messagesComplete.add(message);
        }
        return messagesComplete;
    }

    /**
     * Save all news messages.
     *
     * @param messages news messages to save
     * @param callback callback to check the successful database activity
     */
    public void saveMessages(final Set<InternalNewsMessage> messages,
                      ResultCallback<Set<InternalNewsMessage>> callback) {
        performOnDatabase(new Callable<Set<InternalNewsMessage>>() {
            @Override
            public Set<InternalNewsMessage> call() throws Exception {
                return storeMessagesTask();
            }

            public Set<InternalNewsMessage> storeMessagesTask() throws Exception {
                for (InternalNewsMessage message : messages) {
                    // Each resource URI becomes a missing-resource row before the message is
                    // saved.
                    for (NewsResource resource : message.getAssociatedResourceUris()) {
                        resourceDao.create(resource);
                    }
                    // A message with no resources is complete as soon as it is saved.
                    if (message.getAssociatedResourceUris().size() == 0) {
                        message.setComplete(true);
                    }

                    newsDao.createOrUpdate(message);
                    String basePath = NewsPersistenceHandler.this.basePath +
                            File.separator +
                            message.getMessageId();
                    // The content is written as UTF-8 to <base>/<id>/index.html, the folder
                    // loadCompleteMessages points contentPath at.
                    FileHashUtils.writeBytes(basePath + File.separator + "index.html",
                            message.getContent().getBytes(Charset.forName("utf-8")));
                    FileHashUtils.writeBytes(basePath + File.separator + message.getMessageId() + ".png",
                            message.getIcon());
                }
                return messages;
            }
        }, callback);
    }

    /**
     * Store a given file content to the news database by given uri.
     *
     * @param resourceUri     uri of resource
     * @param fileData        content of the resource to store
     * @param relativeFolder  relative folder of the resource for the file system
     * @param callback callback to check the successful database activity
     */
    public void storeResource(final String resourceUri,
                       final byte[] fileData,
                       final String relativeFolder,
                       ResultCallback<Boolean> callback) {
        performOnDatabase(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return storeResourceTask();
            }

            public Boolean storeResourceTask() throws Exception {
                // The URI is the lookup key. An unknown URI stores nothing and returns false.
                List<NewsResource> resources = resourceDao.queryForEq("uri", resourceUri);
                Boolean messageComplete = false;
                if (resources.isEmpty()) {
                    return messageComplete;
                }

                for (NewsResource resource : resources) {
                    // Rows whose message no longer exists are dropped without writing a file.
                    InternalNewsMessage message = newsDao.queryForId(resource.getMessageId());
                    if (message == null) {
                        resourceDao.delete(resource);
                        continue;
                    }
                    writeResourceFile(relativeFolder, resource.getMessageId(), fileData);
                    // Deletes each row with this URI, including duplicates, after the file has been
                    // written for its message.
                    resourceDao.delete(resource);

                    // Returns true when this was the last missing resource of a message and the
                    // complete flag was updated in exactly one row.
                    List<NewsResource> missingResources = resourceDao.queryForEq("messageId", resource.getMessageId());
                    if (missingResources.size() == 0) {
                        message.setComplete(true);
                        if (newsDao.update(message) == 1) {
                            messageComplete = true;
                        }
                    }
                }
                return messageComplete;
            }
        }, callback);
    }

    /**
     * Purge all expired news from database.
     *
     * @param callback callback to check if any news where deleted
     */
    public void purgeExpiredMessages(ResultCallback<Boolean> callback) {
        performOnDatabase(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return purgeTask();
            }

            public Boolean purgeTask () throws Exception {
                // Expiry dates are compared in seconds since the epoch, so they must be stored in
                // seconds. For example, 1700000000000 ms gives a limit of 1700000000.
                Long limit = (System.currentTimeMillis() / 1000L);
                PreparedQuery<InternalNewsMessage> query = newsDao.queryBuilder()
                        .where().lt("expiryDate", limit)
                        .prepare();
                List<InternalNewsMessage> expiredMessages = newsDao.query(query);
                newsDao.delete(expiredMessages);
                deleteMessageFiles(expiredMessages);
                // True if at least one message was purged.
                return expiredMessages.size() > 0;
            }
        }, callback);
    }

    /**
     * Remove stale messages from the database.
     * Files will be deleted too.
     * @param messageIds The IDs to keep in database.
     * @return Set of deleted news IDs.
     * @throws SQLException Error in database handling.
     * @throws IOException Error handling files.
     */
    public Set<Long> removeStaleMessages(Set<Long> messageIds) throws SQLException, IOException {
        // Every stored message whose id is not in messageIds is deleted along with its folder. An
        // empty set removes all messages.
        Set<Long> removedNews = new HashSet<>();
        List<InternalNewsMessage> messages = newsDao.queryForAll();
        for (NewsMessage message : messages) {
            if (!messageIds.contains(message.getMessageId())) {
                newsDao.delete((InternalNewsMessage) message);
                deleteMessageFiles(Collections.singletonList((InternalNewsMessage) message));
                removedNews.add(message.getMessageId());
            }
        }
        return removedNews;
    }

    /**
     * Delete all news from database.
     * @param callback callback to check if any news was deleted
     */
    public void deleteAll(ResultCallback<Boolean> callback) {
        performOnDatabase(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return deleteAllTask();
            }

            public Boolean deleteAllTask() throws Exception {
                return deleteAllNow();
            }
        }, callback);
    }

    /**
     * Files are deleted before rows. All missing-resource rows go too, and the method returns true
     * only if any message existed.
     */
    public synchronized boolean deleteAllNow() throws SQLException, IOException {
        List<InternalNewsMessage> messages = newsDao.queryForAll();
        deleteMessageFiles(messages);
        newsDao.delete(messages);
        resourceDao.delete(resourceDao.queryForAll());
        return messages.size() > 0;
    }

    public void loadResources(ResultCallback<List<NewsResource>> callback) {
        performOnDatabase(new Callable<List<NewsResource>>() {
            @Override
            public List<NewsResource> call() throws Exception {return loadResourcesTask(); }

            public List<NewsResource> loadResourcesTask() throws Exception {
                return resourceDao.queryForAll();
            }
        }, callback);
    }

    /**
     * Removes each message's whole <base>/<id> folder, including content, icon and resources.
     */
    private void deleteMessageFiles(List<InternalNewsMessage> expiredMessages) throws IOException {
        for (NewsMessage message : expiredMessages) {
            FileHashUtils.deleteRecursively(new File(basePath + File.separator + message.getMessageId()));
        }
    }

    private void writeResourceFile(String relativeFolder, long messageId, byte [] urlFileData) throws IOException {
        String basePath = this.basePath + File.separator + messageId;
        // Both paths are made canonical so that "..", "." and links resolve before the check
        // below.
        File messageFolder = new File(basePath).getCanonicalFile();
        File target = new File(messageFolder, relativeFolder).getCanonicalFile();
        // The target must lie strictly inside the message folder. For example, with folder /s/7,
        // "img/a.png" gives /s/7/img/a.png and passes, while "../8/x" gives /s/8/x and is
        // rejected. "." resolves to /s/7 itself and is rejected because of the trailing separator.
        if (!target.getPath().startsWith(messageFolder.getPath() + File.separator)) {
            throw new IOException("Resource path is outside the message folder: " + relativeFolder);
        }
        FileHashUtils.writeBytes(basePath + File.separator + relativeFolder, urlFileData);
    }
}
