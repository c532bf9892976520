/*
 * Glide ModelLoader that fetches GlideUrl models as InputStreams through HttpUrlFetcher. It reuses
 * equal GlideUrl instances through a ModelCache shared by every loader that one Factory builds.
 * The connection timeout is read from each request's options and falls back to 2500 when none is
 * set.
 */
package unnamed;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

/**
 * Loads every GlideUrl as an InputStream, since handles accepts any model.
 */
public class UrlStreamLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * An integer specifying the connection timeout.
     */
    public static final Option<Integer> TIMEOUT_OPTION =
            Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    public final ModelCache<GlideUrl, GlideUrl> urlCache;

    public UrlStreamLoader(ModelCache<GlideUrl, GlideUrl> urlCache) {
        this.urlCache = urlCache;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height,
                                               Options options) {
        // Reuse a cached equal url if there is one, otherwise remember this one.
        if (urlCache != null) {
            // Width and height are fixed at 0, so the cache keys on the url alone.
            GlideUrl u = urlCache.get(model,0,0);
            if (u == null) {
                urlCache.put(model, 0, 0, model);
            }else {
               model = u;
            }
        }
        // Read per request, so a timeout set in one load's options takes the place of the default
        // for that load.
        int timeout = options.get(TIMEOUT_OPTION);
        return new LoadData<InputStream>(model, new HttpUrlFetcher(model, timeout));
    }

    @Override
    public boolean handles(GlideUrl model) {
        return true;
    }

    /**
     * Factory for {@link UrlStreamLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Holds up to 500 url entries and is shared by every loader this factory builds.
         */
        public final ModelCache<GlideUrl, GlideUrl> urlCache = new ModelCache<>(500L);

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new UrlStreamLoader(urlCache);
        }

        /**
         * Nothing is released here, so the url cache lives as long as the factory.
         */
        @Override
        public void teardown() {
        }
    }
}
