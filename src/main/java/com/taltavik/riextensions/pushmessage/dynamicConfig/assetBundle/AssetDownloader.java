package com.taltavik.riextensions.pushmessage.dynamicConfig.assetBundle;

/**
 * Marks that the bundle downloads have been started; the files themselves are fetched by the
 * DownloadTask queue.
 */
public class AssetDownloader {
}
