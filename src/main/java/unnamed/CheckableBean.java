package unnamed;

/**
 * A parsed bean that can tell whether it holds what its screens need. After parsing, the converter gives each
 * bean inside an answer the object that holds it.
 */
public interface CheckableBean {
    boolean check();

    void setParent(Object parent);
}
