package app.detail;

/**
 * The detail screen of every page except the period view: it hosts the fragment its intent names.
 */
public class PageActivity extends DetailActivity {
}
