/*
 * Defers one of four static UpdateDownloader queries behind the Producer interface, chosen by a
 * selector fixed at construction.
 */
package com.dorvivik.core.network.update;

public final /* synthetic */ class DownloaderCall implements functions.Producer {
    public final /* synthetic */ UpdateDownloader downloader;
    public final /* synthetic */ int selector;

    public /* synthetic */ DownloaderCall(UpdateDownloader updateDownloader, int selector) {
        this.selector = selector;
        this.downloader = updateDownloader;
    }

    @Override
    public final Object invoke() {
        // Selectors 0, 1 and 2 map to sessionPrefs, isMainThread and availableBytes. Every other
        // value, including negatives, runs allocatableBytes, so an out-of-range selector silently
        // behaves like 3.
        switch (this.selector) {
            case 0:
                return UpdateDownloader.sessionPrefs(this.downloader);
            case 1:
                return UpdateDownloader.isMainThread(this.downloader);
            case 2:
                return UpdateDownloader.availableBytes(this.downloader);
            default:
                return UpdateDownloader.allocatableBytes(this.downloader);
        }
    }
}
