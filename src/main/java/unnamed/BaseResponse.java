package unnamed;

/**
 * The answer envelope {code, msg, ...}. It passes when the code is SUCCESS and every bean it holds passes.
 */
public abstract class BaseResponse implements CheckableBean {
    public static final int SUCCESS = 200;

    public int code;
    public String msg;

    @Override
    public boolean check() {
        return code == SUCCESS && ParentHelper.isValid(this);
    }
}
