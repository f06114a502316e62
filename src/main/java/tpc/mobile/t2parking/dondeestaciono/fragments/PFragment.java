/*
 * Base fragment that writes a verbose log line on each lifecycle and result callback it overrides,
 * then hands control to the platform's Fragment implementation unchanged. Every override runs the
 * same two steps, logging before the super call, so the log shows the order of callbacks a
 * subclass's screen goes through.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tpc.mobile.t2parking.dondeestaciono.utils.Logger;

/**
 * The log tag is getClass().getSimpleName(), so a subclass logs under its own class name. The
 * method name is read from the current thread's stack trace at index 2 instead of being written
 * out, which lets every override share the same logging line.
 */
public class PFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.v(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        Logger.v(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName());
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.v(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName());
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.v(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName());
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.v(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName());
        super.onStop();
    }

    @Override
    public void onDetach() {
        Logger.v(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName());
        super.onDetach();
    }

    @Override
    public void onDestroy(){
        Logger.v(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.v(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName());
        super.onDestroyView();
    }

    /**
     * Returns whatever the base Fragment returns, which is null unless a subclass overrides this
     * and inflates its own layout, so a subclass relying on this default has no view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.v(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName());
        return super.onCreateView(inflater, container,savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.v(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName());
        super.onAttach(activity);
    }

    /**
     * Logged like the lifecycle callbacks. The request code, result code and intent are passed on
     * to super but are not part of the log line.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.v(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName());
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger.v(getClass().getSimpleName(), Thread.currentThread().getStackTrace()[2].getMethodName());
        super.onActivityCreated(savedInstanceState);
    }
}
