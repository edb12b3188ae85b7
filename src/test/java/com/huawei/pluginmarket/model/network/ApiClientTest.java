/*
 * Runs ApiClient against a PluginMarketServer started on the test resource folder that holds
 * food.plugin. setUp points the pluginmarket.server property at the server's base URL before
 * creating the client, and tearDown stops the server and clears the property. The client answers
 * through listeners, so each listener here completes a CompletableFuture with the success value or
 * the error text. Tests block on the future with a timeout and tell outcomes apart by the value's
 * type. The first test goes through the whole path: list, file details, then a download from the
 * URL the details gave.
 */
package com.huawei.pluginmarket.model.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.camera2.utils.EncryptionUtils;
import com.huawei.pluginmarket.model.data.FileDetail;
import com.huawei.pluginmarket.model.data.FileDetailWrapper;
import com.huawei.pluginmarket.model.data.PluginWrapper;
import com.huawei.pluginmarket.model.network.download.OnCancelDownloadListener;
import com.huawei.pluginmarket.model.network.download.OnDownloadListener;
import com.huawei.pluginmarket.model.network.file.OnGetFileDetailListener;
import com.huawei.pluginmarket.model.network.file.SingleParameter;
import com.huawei.pluginmarket.model.network.plugin.OnGetPluginDataListener;
import com.huawei.pluginmarket.server.PluginMarketServer;
import com.huawei.pluginmarket.ui.activity.PluginListActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import plugin.info.RemotePluginInfoModel;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static final String FOOD = "com.huawei.camera2.mode.food.FoodMode";

    /**
     * getResource gives null when the resource is absent, so this initialiser then throws before
     * any test runs.
     */
    private final File folder = new File(ApiClientTest.class.getResource("/pluginmarket/food.plugin").getPath())
            .getParentFile();

    private PluginMarketServer server;

    private ApiClient client;

    @Before
    public void setUp() throws IOException {
        server = PluginMarketServer.start(folder);
        // Set before the client exists. Clearing it in tearDown keeps the stopped server's address
        // away from later tests.
        System.setProperty("pluginmarket.server", server.getBaseUrl());
        client = new ApiClient(null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("pluginmarket.server");
    }

    @Test
    public void listsDetailsAndDownloadsThePluginsServed() throws Exception {
        CompletableFuture<Object> list = new CompletableFuture<>();
        client.startPluginRequest("com.huawei.camera", new PluginListener(list));
        // Relies on the wrapper's string form containing its name= and fileSize= fields.
        String plugins = String.valueOf(list.get(10, TimeUnit.SECONDS));
        // Only the plugin whose file the server holds is listed, with the file's size.
        assertTrue(plugins, plugins.contains("name=" + FOOD) && plugins.contains("fileSize=17"));
        // Plugins the server has no file for must be left out of the list.
        assertFalse(plugins, plugins.contains("MakeUpMode"));

        CompletableFuture<Object> details = new CompletableFuture<>();
        client.startFileDetailRequest(Collections.singletonList(new SingleParameter("food.plugin", "0", "0")),
                new DetailListener(details));
        FileDetail detail = ((FileDetailWrapper) details.get(10, TimeUnit.SECONDS)).getFileDetailList().get(0);
        File plugin = new File(folder, "food.plugin");
        // The detail's key must be the SHA-256 digest of the file the server holds.
        assertEquals(EncryptionUtils.getSha256ContentsDigest(plugin, 0), detail.key);

        long[] progress = new long[2];
        RemotePluginInfoModel model = PluginListActivityTest.connectMarketModel();
        // Keeps only the last reported progress, so the check below sees the final call.
        model.addProgressListener((name, current, total, finished) -> {
            progress[0] = current;
            progress[1] = total;
        });
        CompletableFuture<Object> download = new CompletableFuture<>();
        client.startDownloadRequest(detail.downloadUrl, new DownloadListener(download), model, FOOD);
        // If the listener completed with an error String instead, the byte[] cast fails the test
        // here.
        assertArrayEquals(Files.readAllBytes(plugin.toPath()), (byte[]) download.get(10, TimeUnit.SECONDS));
        // The last progress report is 17 of 17, the whole file.
        assertArrayEquals(new long[] {17, 17}, progress);
    }

    @Test
    public void cancelStopsADownloadThatIsUnderWay() throws Exception {
        // A server that takes the connection and never answers, so the download stays under way.
        ServerSocket silent = new ServerSocket(0);
        String url = "http://localhost:" + silent.getLocalPort() + "/food.plugin";
        CompletableFuture<Object> download = new CompletableFuture<>();
        // The socket never answers, so this download cannot finish before the cancel.
        client.startDownloadRequest(url, new DownloadListener(download), PluginListActivityTest.connectMarketModel(), FOOD);

        boolean[] canceled = new boolean[1];
        client.cancleDownloadRequest(url, new OnCancelDownloadListener() {
            @Override
            public void onSuccess() {
                canceled[0] = true;
            }

            @Override
            public void onFail() {
            }
        });
        // Checked right after the call, so the cancel must report success before it returns.
        assertTrue(canceled[0]);
        // The download must end with something other than bytes (its error text) within 10 s. If
        // neither callback fires, get times out instead.
        assertFalse(download.get(10, TimeUnit.SECONDS) instanceof byte[]);
        silent.close();
    }

    @Test
    public void reportsTheServersAnswerOrTheConnectionFailure() throws Exception {
        CompletableFuture<Object> unknownFile = new CompletableFuture<>();
        client.startFileDetailRequest(Collections.singletonList(new SingleParameter("none.plugin", "0", "0")),
                new DetailListener(unknownFile));
        // The server's error reply for an unknown file reaches onError as this string.
        assertEquals("1", unknownFile.get(10, TimeUnit.SECONDS));

        server.stop();
        CompletableFuture<Object> unreachable = new CompletableFuture<>();
        client.startPluginRequest("com.huawei.camera", new PluginListener(unreachable));
        // Allows 20 s for the connection attempt to the stopped server to fail.
        String message = String.valueOf(unreachable.get(20, TimeUnit.SECONDS));
        // The failure text names the loopback address, which shows it came from the failed
        // connection rather than from a server reply.
        assertTrue(message, message.contains("127.0.0.1"));
    }

    /**
     * Each listener completes its future with whichever callback comes first; CompletableFuture
     * ignores any later completion.
     */
    private static final class PluginListener implements OnGetPluginDataListener {
        private final CompletableFuture<Object> result;

        PluginListener(CompletableFuture<Object> result) {
            this.result = result;
        }

        @Override
        public void onSuccess(PluginWrapper wrapper) {
            result.complete(wrapper);
        }

        @Override
        public void onError(String describe) {
            result.complete(describe);
        }
    }

    private static final class DetailListener implements OnGetFileDetailListener {
        private final CompletableFuture<Object> result;

        DetailListener(CompletableFuture<Object> result) {
            this.result = result;
        }

        @Override
        public void onSuccess(FileDetailWrapper wrapper) {
            result.complete(wrapper);
        }

        @Override
        public void onError(String describe) {
            result.complete(describe);
        }
    }

    private static final class DownloadListener implements OnDownloadListener {
        private final CompletableFuture<Object> result;

        DownloadListener(CompletableFuture<Object> result) {
            this.result = result;
        }

        @Override
        public void onSuccess(InputStream stream) {
            // Reads the whole stream into memory and closes it. An IOException becomes its
            // message, so the future completes either way.
            try (InputStream in = stream) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                result.complete(bytes.toByteArray());
            } catch (IOException e) {
                result.complete(e.getMessage());
            }
        }

        @Override
        public void onFail(String message) {
            result.complete(message);
        }
    }
}
