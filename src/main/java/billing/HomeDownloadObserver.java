package billing;

/** Which kinds of pending (not yet paid) purchases the app accepts. */
public final class HomeDownloadObserver {
    /**
     * MainActivity accepts pending one-time purchases and not pending subscriptions.
     */
    public final boolean oneTimeEnabled;
    public final boolean subscriptionsEnabled;

    public HomeDownloadObserver(boolean oneTimeEnabled, boolean subscriptionsEnabled) {
        this.oneTimeEnabled = oneTimeEnabled;
        this.subscriptionsEnabled = subscriptionsEnabled;
    }
}
