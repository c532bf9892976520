package stubserver;

import java.util.Collections;
import java.util.List;

/**
 * One page of a list, by the request's pageNo (from 1) and pageSize params.
 */
public final class Paging {
    private Paging() {
    }

    public static <T> List<T> page(List<T> items, Call call, int defaultPageSize) {
        int pageNo = Math.max(1, call.intParam("pageNo", 1));
        int pageSize = Math.max(1, call.intParam("pageSize", defaultPageSize));
        int from = (pageNo - 1) * pageSize;
        if (from >= items.size()) return Collections.emptyList();
        return items.subList(from, Math.min(items.size(), from + pageSize));
    }
}
