package unnamed;

import java.io.InputStream;

/**
 * Loads every ModelUrl as an InputStream, since handles accepts any model.
 */
public class UrlStreamLoader implements ModelLoader<ModelUrl, InputStream> {
    /**
     * An integer specifying the connection timeout.
     */
    public static final Option<Integer> TIMEOUT_OPTION =
            Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    public final ModelCache<ModelUrl, ModelUrl> urlCache;

    public UrlStreamLoader(ModelCache<ModelUrl, ModelUrl> urlCache) {
        this.urlCache = urlCache;
    }

    @Override
    public LoadData<InputStream> buildLoadData(ModelUrl model, int width, int height,
                                               Options options) {
        // Reuse a cached equal url if there is one, otherwise remember this one.
        if (urlCache != null) {
            // Width and height are fixed at 0, so every size of an equal url shares one cache
            // entry.
            ModelUrl u = urlCache.get(model,0,0);
            if (u == null) {
                urlCache.put(model, 0, 0, model);
            }else {
               // The cached instance replaces the argument, so later loads of an equal url reuse
               // the first object.
               model = u;
            }
        }
        // Falls back to the option's default of 2500 when the caller set no timeout.
        int timeout = options.get(TIMEOUT_OPTION);
        return new LoadData<InputStream>(model, new UrlFetcher(model, timeout));
    }

    @Override
    public boolean handles(ModelUrl model) {
        return true;
    }

    /**
     * Factory for {@link UrlStreamLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<ModelUrl, InputStream> {
        /**
         * One cache per factory, shared by every loader that factory builds.
         */
        public final ModelCache<ModelUrl, ModelUrl> urlCache = new ModelCache<>(500L);

        @Override
        public ModelLoader<ModelUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new UrlStreamLoader(urlCache);
        }

        @Override
        public void teardown() {
        }
    }
}
