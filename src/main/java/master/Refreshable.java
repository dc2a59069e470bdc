package master;

/** A page that reloads its content on request (the root page after a full return home). */
public interface Refreshable {

    /**
     * Rereads the current data and rebuilds the shown entries.
     */
    void refresh();
}
