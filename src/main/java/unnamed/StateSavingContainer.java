package unnamed;

/**
 * Marks a tab content container (a ViewPager) whose pages keep their saved state when they leave:
 * TabFragment then pages its fragments with a state-saving adapter.
 */
public interface StateSavingContainer {
}
