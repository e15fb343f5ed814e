// Stand-in for the Flutter class io.flutter.embedding.android.FlutterFragment (the engine can't run
// here): a real androidx Fragment showing an empty view where Flutter would draw. Like the real one
// built withCachedEngine(id), it needs that engine in FlutterEngineCache when it attaches.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragment extends Fragment {
    private static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    private static final String ARG_RENDER_MODE = "flutterview_render_mode";
    private static final String ARG_TRANSPARENCY_MODE = "flutterview_transparency_mode";

    public FlutterFragment() {
    }

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    /**
     * Only checks the cache here; Flutter's fragment also sets up its delegate in onAttach and, by
     * default, attaches the cached engine to the host activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String engineId = requireArguments().getString(ARG_CACHED_ENGINE_ID);
        if (FlutterEngineCache.getInstance().get(engineId) == null) {
            throw new IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '" + engineId + "'");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(requireContext());
    }

    public static class CachedEngineFragmentBuilder {
        private final String engineId;
        private RenderMode renderMode = RenderMode.surface;
        private TransparencyMode transparencyMode = TransparencyMode.transparent;

        CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder renderMode(RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public CachedEngineFragmentBuilder transparencyMode(TransparencyMode transparencyMode) {
            this.transparencyMode = transparencyMode;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            args.putString(ARG_RENDER_MODE, renderMode.name());
            args.putString(ARG_TRANSPARENCY_MODE, transparencyMode.name());
            FlutterFragment fragment = new FlutterFragment();
            fragment.setArguments(args);
            return (T) fragment;
        }
    }
}
