/*
 * Downloads asset packages in the order of AssetBundleManager.packages, and before each step
 * through that list it first fetches any packages waiting in packageQueue while not paused. For
 * each file of a package that is not yet ready, downloadPackage streams it over HTTP to its local
 * file, resuming a shorter partial file with a Range request. The file is marked ready only after
 * its signature, unzip and folder hash checks pass. processQueue sets the shared currentPackage
 * field, which downloadPackage, the progress math and updateProgress all read. A failed package is
 * remembered in lastPackage and lastFailTime and is retried only 5000 ms later.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle;

import com.taltavik.riextensions.ui.dialog.widget.ProgressWidget;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.PackageList;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadTask {
    /**
     * Outcome of the most recent file in downloadPackage: set true after each verified file and
     * false with a break on the first failure, so it is false when the package check after the
     * loop runs.
     */
    private boolean downloadSucceeded = false;
    private ProgressWidget progressListener;
    private boolean paused = false;
    /**
     * Position in packageList of the next package to check; it only grows, and processQueue
     * returns once it reaches the list size.
     */
    private int currentIndex;
    /**
     * lastPackage is the package whose last attempt failed; while it is still the current package,
     * a new attempt waits until 5000 ms after lastFailTime.
     */
    private AssetPackage currentPackage, lastPackage, listenerPackage;
    private ArrayList<AssetPackage> packageQueue = new ArrayList<>();
    private PackageList packageList = AssetBundleManager.packages;
    private long lastFailTime = 0;

    /**
     * Blocks the calling thread until every package in packageList has been found downloaded or
     * fetched, with queued packages served ahead of each list step.
     */
    public void processQueue() {
        while (currentIndex < packageList.size()) {
            while (!packageQueue.isEmpty() && !paused) {
                currentPackage = packageQueue.get(0);
                // Example: a package that failed at time T is skipped until currentTimeMillis
                // reaches T + 5000, while a different package, or any package when nothing has
                // failed, is tried at once.
                if (lastPackage == null || lastPackage != currentPackage || System.currentTimeMillis() - lastFailTime >= 5000) {
                    if (downloadPackage(true)) {
                        // Only a success removes the head; on failure the package stays at index 0
                        // and is tried again after the delay.
                        packageQueue.remove(currentPackage);
                        lastPackage = null;
                    } else {
                        lastPackage = currentPackage;
                    }
                }
            }
            // A package that is neither downloaded nor autoDownload does not advance currentIndex,
            // so the loop keeps visiting it, pausing between visits rather than spinning.
            currentPackage = (AssetPackage) packageList.get(currentIndex);
            if (lastPackage == null || lastPackage != currentPackage || System.currentTimeMillis() - lastFailTime >= 5000) {
                if (currentPackage.isDownloaded()) {
                    // Clearing lastPackage here means an earlier failure cannot hold back the
                    // packages after this one.
                    currentIndex++;
                    lastPackage = null;
                } else if (currentPackage.autoDownload) {
                    if (downloadPackage(false)) {
                        currentIndex++;
                    }else {
                        lastPackage = currentPackage;
                    }
                } else Utils.sleep(100);
            } else Utils.sleep(100);
        }
    }

    /**
     * Fetches, in list order, each file of currentPackage whose ready flag is false, and returns
     * true only when the package ends up marked downloaded. Any exception reports -1 and starts
     * the retry delay.
     */
    private boolean downloadPackage(final boolean isPrioritized) {
        try {
            URL url;
            HttpURLConnection connection;
            AssetFile file;
            InputStream input = null;
            FileOutputStream output = null;
            // Sets the JVM-wide system property that turns off persistent HTTP connections, so
            // each file opens a new connection.
            System.setProperty("http.keepAlive", "false");

            for (int i = 0; i < currentPackage.files.size(); i++) {
                file = currentPackage.files.get(i);
                if (!file.ready) {
                    url = new URL(file.url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(5000);
                    if (file.localFile.exists() && file.localFile.length() < file.size) { // Resume incomplete downloads
                        // Example: a 300000-byte local file for a 1000000-byte entry asks for
                        // "bytes=300000-" and appends; identity encoding keeps the received bytes
                        // aligned with the stored ones.
                        connection.setRequestProperty("Range", "bytes=" + (file.localFile.length()) + "-");
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        output = new FileOutputStream(file.localFile, true);
                    } else {
                        // A missing file, or one already at or above the expected size, is written
                        // again from the start.
                        output = new FileOutputStream(file.localFile);
                    }
                    connection.getContentLength();
                    log("Connection response Code" + connection.getResponseCode());
                    log("Connection Content length" + connection.getContentLength());
                    input = connection.getInputStream();
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    long totalBytesRead = 0;
                    float progress;
                    // Read the file, writing data to disk and processing progress after each write
                    while ((read = input.read(buffer)) > 0) {
                        try {
                            if (!packageQueue.isEmpty() && currentPackage != packageQueue.get(0)) {
                                // Discard download if the current package is no longer at the head of the queue
                                input.close();
                                output.close();
                                connection.disconnect();
                                downloadSucceeded = false;
                                break;
                            }
                            output.write(buffer, 0, read);
                            totalBytesRead += read;
                            // Percent counts bytes of earlier files in the package plus this file
                            // so far: downloadedSize 2 MB, 1 MB read and totalSize 6 MB give 50.
                            progress = (currentPackage.downloadedSize + totalBytesRead) / (float) currentPackage.totalSize * 100;
                            currentPackage.downloadedPercent = (int) progress;
                            updateProgress(currentPackage.downloadedPercent, currentPackage.downloadedSize + totalBytesRead);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Added once the file ends, so that the next file's progress starts from the
                    // bytes of all earlier ones.
                    currentPackage.downloadedSize += totalBytesRead;
                    // The three checks run in this order and stop at the first false one, so unzip
                    // only happens after the signature passes, and the hash covers the unpacked
                    // folder under AssetBundleManager.filesDir.
                    if (file.verifySignature() && file.unzip() && file.verifyDirectoryHash(new File(AssetBundleManager.filesDir, file.assetPath))) {
                        input.close();
                        output.close();
                        connection.disconnect();
                        file.markReady();
                        downloadSucceeded = true; // This is a safe check because a failing file sets this back to false and stops the loop
                    } else {
                        input.close();
                        output.close();
                        connection.disconnect();
                        downloadSucceeded = false;
                        break; // If any of the package files fails, don't bother to download others
                    }
                }
            }
            if (downloadSucceeded) { // All files have succeeded
                log("Download completed for package" + currentPackage.name);
                updateProgress(100, currentPackage.downloadedSize);
                currentPackage.markDownloaded();
                return true;
            } else {
                // A value of -1 signifies that download has failed for this package
                log("Download failed for package" + currentPackage.name);
                updateProgress(-1, currentPackage.downloadedSize);
                currentPackage.reset();
                lastFailTime = System.currentTimeMillis();
                return false;
            }
        } catch (Exception e) {
            // A failure records lastFailTime, which starts the 5000 ms retry delay.
            updateProgress(-1, currentPackage.downloadedSize);
            lastFailTime = System.currentTimeMillis();
            e.printStackTrace();
            return false; // No Internet etc
        }
    }

    /**
     * Builds the MB text on the calling thread and posts the widget update to the UI thread. The
     * update is shown only while progressListener, currentPackage and listenerPackage are all set;
     * -1 marks a failure, and 100 detaches the listener so later calls do nothing.
     */
    private void updateProgress(final int percent, long bytes) {
        final String text = formatMegabytes(bytes, 1) + "/" + formatMegabytes(currentPackage.totalSize, 1) + "MB";
        Utils.runOnUiThread(new Runnable() {
            public void run() {
                if (progressListener != null && currentPackage != null && listenerPackage != null) {
                    progressListener.setProgress(percent, text);
                    if (percent == 100)
                        progressListener = null;
                }
            }
        });
    }

    /**
     * Divides by 1024 twice and formats to the given number of decimals in the default locale:
     * 1572864 bytes with 1 decimal gives "1.5".
     */
    public static String formatMegabytes(double bytes, int decimals) {
        return String.format("%." + decimals + "f", (bytes / 1024 / 1024));
    }

    /**
     * While paused, processQueue stops taking packages from the queue but still walks packageList.
     */
    public void setPaused(boolean value) {
        paused = value;
    }

    private void log(String msg) {
        Logger.log("<<DownloadTask>> " + msg);
    }
}
