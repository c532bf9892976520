package unnamed;

/**
 * A list row that is either a section header (isHeader, with its header text) or an item carrying t.
 */
public abstract class SectionItem<T> {
    public boolean isHeader;
    public String header;
    public T t;

    public SectionItem(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionItem(T t) {
        this.isHeader = false;
        this.t = t;
    }
}
