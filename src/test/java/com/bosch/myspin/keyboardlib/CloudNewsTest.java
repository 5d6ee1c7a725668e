/*
 * Tests the news fetcher against the stub server's news data. A first fetch stores the messages
 * and downloads their files into the app's files directory, a repeated fetch reports no changes,
 * and a message past its expiry disappears. ids sorts message ids so comparisons do not depend on
 * list order. find searches the files tree for a downloaded file by name.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudNewsTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    @Test
    public void newsAndTheirFilesAreFetchedStoredAndListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NewsFetcher news = LiveServiceFactory.getInstance(context).getService(NewsFetcher.class);

        // The server log is the failure message, so a failed fetch shows what the server saw.
        assertEquals(cloud.server.getLog().toString(), NewsStatus.CHANGES, CloudTestSupport.fetchNews(news));

        assertEquals(ids(news.fetchMessages()), list(1L, 2L));
        assertTrue(cloud.server.getLog().contains("file news/1/story.html 0"));
        // Searched by name anywhere under the files directory; if it is not found, null fails in
        // the next line.
        File story = find(context.getFilesDir(), "story.html");
        assertTrue(new String(Files.readAllBytes(story.toPath()), "UTF-8").contains("New car apps"));

        // Nothing new on the server: the stored news stay listed.
        assertEquals(NewsStatus.NO_CHANGES, CloudTestSupport.fetchNews(news));
        assertEquals(ids(news.fetchMessages()), list(1L, 2L));
    }

    @Test
    public void expiredNewsArePurged() throws Exception {
        // Expiry 3 s from now in epoch seconds: for example, 1000000000000 ms gives 1000000003.
        long expiry = System.currentTimeMillis() / 1000L + 3;
        File newsFile = new File(cloud.data, "news.txt");
        // Overwrites the copied news data with one pipe-separated record, id 5, whose fourth field
        // is that expiry.
        Files.write(newsFile.toPath(), ("5|DE|1700000000|" + expiry + "|LOW|Short|team|Soon gone.|<p>x</p>||news/icons/1.png\n")
                .getBytes("UTF-8"));
        Context context = RuntimeEnvironment.getApplication();
        NewsFetcher news = LiveServiceFactory.getInstance(context).getService(NewsFetcher.class);
        CloudTestSupport.fetchNews(news);
        assertEquals(list(5L), ids(news.fetchMessages()));

        // 4.1 s passes the 3 s expiry with a margin.
        Thread.sleep(4100);
        // The server no longer offers it, and the client purges it before asking.
        assertEquals(NewsStatus.CHANGES, CloudTestSupport.fetchNews(news));
        // Empty: the only message, id 5, is gone.
        assertEquals(new ArrayList<Long>(), ids(news.fetchMessages()));
    }

    private static List<Long> ids(List<NewsMessage> messages) {
        List<Long> ids = new ArrayList<>();
        for (NewsMessage message : messages) {
            ids.add(message.getMessageId());
        }
        Collections.sort(ids);
        return ids;
    }

    private static List<Long> list(Long... ids) {
        List<Long> list = new ArrayList<>();
        Collections.addAll(list, ids);
        return list;
    }

    /**
     * Depth-first search that returns the first file with that name, or null if none exists.
     */
    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        // listFiles gives null for a non-directory or on an I/O error; such an entry is treated as
        // empty.
        if (files != null) {
            for (File file : files) {
                if (file.getName().equals(name)) {
                    return file;
                }
                File found = file.isDirectory() ? find(file, name) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
