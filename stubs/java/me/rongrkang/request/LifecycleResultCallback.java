/*
 * Stand-in for the request library me.rongrkang.request, which is not served. A request callback that turns the
 * answer into T with its converter and hands each outcome to the looper it is posted to. Results that arrive after
 * the lifecycle owner is destroyed are dropped.
 */
package me.rongrkang.request;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;
import unnamed.ConverterAdapter;
import unnamed.DefaultParser;
import unnamed.LooperHolder;

public abstract class LifecycleResultCallback<T> implements RequestCallback, CancelableCallback, CancelableRequest,
        CancellableRequest, RequestTask {

    private static final AtomicInteger nextId = new AtomicInteger();

    private final LifecycleOwner owner;
    private final ConverterAdapter converter;
    private final Type resultType;
    private final Map<Integer, Request> requests = new ConcurrentHashMap<>();

    public LifecycleResultCallback(LifecycleOwner owner, ConverterAdapter converter) {
        this.owner = owner;
        this.converter = converter;
        this.resultType = resolveResultType();
    }

    @Override
    public int onStart(Call call, LooperHolder looperHolder) {
        int id = nextId.incrementAndGet();
        requests.put(id, new Request(call, looperHolder));
        return id;
    }

    @Override
    public void onResponse(int id, Response response, DefaultParser parser) {
        Request request = requests.get(id);
        if (request == null) return; // cancelled
        Looper looper = request.getLooperHolder().getLooper();
        try {
            String body = parser.parse(response);
            if (!response.isSuccessful()) {
                postHttpError(looper, id, response.code(), body.isEmpty() ? response.message() : body);
            } else {
                @SuppressWarnings("unchecked")
                T result = (T) converter.convert(body, resultType);
                postResult(looper, id, result);
            }
        } catch (Exception e) {
            if (requests.containsKey(id)) postException(looper, id, e); // else cancelled meanwhile
        }
        runOnLooper(looper, () -> onFinish(id));
    }

    @Override
    public void onFailure(int id, Throwable t) {
        Request request = requests.get(id);
        if (request == null) return; // cancelled
        Looper looper = request.getLooperHolder().getLooper();
        postException(looper, id, t);
        runOnLooper(looper, () -> onFinish(id));
    }

    public void postResult(Looper looper, int id, T result) {
        runOnLooper(looper, () -> onResult(id, result));
    }

    public void postException(Looper looper, int id, Throwable t) {
        runOnLooper(looper, () -> onException(id, t));
    }

    public void postHttpError(Looper looper, int id, int code, String msg) {
        runOnLooper(looper, () -> onHttpError(id, code, msg));
    }

    public void onResult(int id, T result) {
    }

    public void onException(int id, Throwable t) {
    }

    public void onHttpError(int id, int code, String msg) {
    }

    public void onFinish(int id) {
        requests.remove(id);
    }

    public Request getRequest(int id) {
        return requests.get(id);
    }

    /**
     * Runs the task on the looper: at once when it is the current one or null, else posted to it. Nothing runs
     * once the owner is destroyed.
     */
    public void runOnLooper(Looper looper, Runnable task) {
        Runnable guarded = () -> {
            if (owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                task.run();
            }
        };
        if (looper == null || looper == Looper.myLooper()) {
            guarded.run();
        } else {
            new Handler(looper).post(guarded);
        }
    }

    @Override
    public void cancel() {
        for (Request request : requests.values()) {
            if (request.call != null) request.call.cancel();
        }
        requests.clear();
    }

    /** The type T that the subclass gives, with the type variables of the classes between resolved. */
    private Type resolveResultType() {
        Map<TypeVariable<?>, Type> bindings = new HashMap<>();
        Class<?> type = getClass();
        while (type != null && type != LifecycleResultCallback.class) {
            Type superType = type.getGenericSuperclass();
            Class<?> superClass = type.getSuperclass();
            if (superType instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
                TypeVariable<?>[] vars = superClass.getTypeParameters();
                Map<TypeVariable<?>, Type> next = new HashMap<>();
                for (int i = 0; i < vars.length; i++) {
                    next.put(vars[i], resolve(args[i], bindings));
                }
                bindings = next;
            } else {
                bindings = new HashMap<>();
            }
            type = superClass;
        }
        Type result = bindings.get(LifecycleResultCallback.class.getTypeParameters()[0]);
        return result != null ? result : Object.class;
    }

    private static Type resolve(Type type, Map<TypeVariable<?>, Type> bindings) {
        if (type instanceof TypeVariable) {
            Type bound = bindings.get(type);
            return bound != null ? bound : resolve(((TypeVariable<?>) type).getBounds()[0], bindings);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType p = (ParameterizedType) type;
            Type[] args = p.getActualTypeArguments().clone();
            for (int i = 0; i < args.length; i++) {
                args[i] = resolve(args[i], bindings);
            }
            return TypeToken.getParameterized(p.getRawType(), args).getType();
        }
        if (type instanceof GenericArrayType) {
            return TypeToken.getArray(resolve(((GenericArrayType) type).getGenericComponentType(), bindings)).getType();
        }
        if (type instanceof WildcardType) {
            return resolve(((WildcardType) type).getUpperBounds()[0], bindings);
        }
        return type;
    }

    /** One running request of this callback: its HTTP call and the looper its results go to. */
    public static final class Request {
        private final Call call;
        private final LooperHolder looperHolder;

        Request(Call call, LooperHolder looperHolder) {
            this.call = call;
            this.looperHolder = looperHolder;
        }

        public LooperHolder getLooperHolder() {
            return looperHolder;
        }
    }
}
