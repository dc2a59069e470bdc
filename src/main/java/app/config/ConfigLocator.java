package app.config;

/** A config object that can be found again by its path (e.g. a pickup or menu item by its key). */
public interface ConfigLocator {
    ConfigLocator findByPath(String path);

    /**
     * The path that findByPath takes to reach this object again.
     */
    String getPath();
}
