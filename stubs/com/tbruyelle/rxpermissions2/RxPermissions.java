// Stand-in for RxPermissions (not served): asks the system through a headless fragment and emits the answer.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.HashMap;
import java.util.Map;

public class RxPermissions {
    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    /** Emits once on subscription: true when every permission is (or gets) granted. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            // With no permissions at all this emits true, whereas RxPermissions throws
            // IllegalArgumentException for an empty request.
            if (allGranted(permissions)) {
                emit(emitter, true);
                return;
            }
            permissionsFragment().request(permissions, granted -> emit(emitter, granted));
        });
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void emit(ObservableEmitter<Boolean> emitter, boolean granted) {
        if (!emitter.isDisposed()) {
            emitter.onNext(granted);
            emitter.onComplete();
        }
    }

    private RxPermissionsFragment permissionsFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment found = manager.findFragmentByTag(TAG);
        if (found instanceof RxPermissionsFragment) {
            return (RxPermissionsFragment) found;
        }
        RxPermissionsFragment fragment = new RxPermissionsFragment();
        manager.beginTransaction().add(fragment, TAG).commitNow();
        return fragment;
    }

    interface Answer {
        void granted(boolean granted);
    }

    /** A view-less fragment that forwards the system's answer to the waiting request. */
    public static class RxPermissionsFragment extends Fragment {
        private final Map<Integer, Answer> pending = new HashMap<>();
        private int nextRequestCode = 42;

        public RxPermissionsFragment() {
        }

        @SuppressWarnings("deprecation")
        void request(String[] permissions, Answer answer) {
            // Each request gets its own code (42, 43, and so on, wrapped to 0 to 255), whereas
            // RxPermissions always asks with code 42.
            int requestCode = nextRequestCode++ & 0xff;
            pending.put(requestCode, answer);
            requestPermissions(permissions, requestCode);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            Answer answer = pending.remove(requestCode);
            if (answer == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            answer.granted(granted);
        }
    }
}
