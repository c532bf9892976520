package unnamed;

/**
 * Events posted on the EventBus about the main screen's tabs.
 */
public final class HomeEvents {

    private HomeEvents() {
    }

    /**
     * A tab reports that it has nothing to show; tag names the tab ("ORDER_NAVIGATION" is the
     * orders tab, whose web container OrderWebFragment then hides).
     */
    public static class TabNoDataEvent {
        public final String tag;

        public TabNoDataEvent(String tag) {
            this.tag = tag;
        }
    }
}
