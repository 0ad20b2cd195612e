// Stand-in for the Google Maps SDK (the map is drawn by the Play services app, which is not here): shows a plain view and hands out a GoogleMap that keeps what the app gives it.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    public SupportMapFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Nothing is drawn here: a blank coloured view takes the place of the real fragment's
        // rendered map.
        View view = new View(getContext());
        view.setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback cb : callbacks) {
            ready(cb, view);
        }
    }

    /** Hands the fragment's GoogleMap to cb on the main thread, later, once the view exists. */
    public void getMapAsync(OnMapReadyCallback cb) {
        // No thread check here, while the real getMapAsync must be called on the main thread and
        // throws otherwise.
        View view = getView();
        if (view != null) {
            ready(cb, view);
        } else {
            pending.add(cb);
        }
    }

    private void ready(OnMapReadyCallback cb, View view) {
        new Handler(Looper.getMainLooper()).post(() -> cb.onMapReady(map(view)));
    }

    private GoogleMap map(View view) {
        if (map == null) {
            map = new GoogleMap(view);
        }
        return map;
    }
}
