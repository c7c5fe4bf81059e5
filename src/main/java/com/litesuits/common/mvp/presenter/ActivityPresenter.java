package com.litesuits.common.mvp.presenter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.litesuits.common.mvp.view.AppDelegate;

/**
 * The presenter half of a screen: an activity that creates its view delegate from
 * getDelegateClass, shows the delegate's root view and then binds the listeners.
 */
public abstract class ActivityPresenter<T extends AppDelegate> extends AppCompatActivity {

    protected T mViewDelegate;

    protected abstract Class<T> getDelegateClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mViewDelegate = getDelegateClass().newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("create IDelegate error", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("create IDelegate error", e);
        }
        mViewDelegate.create(getLayoutInflater(), null, savedInstanceState);
        setContentView(mViewDelegate.getRootView());
        mViewDelegate.initWidget();
        bindEvenListener();
    }

    /** Subclasses set their click listeners here; the delegate's views exist by then. */
    protected void bindEvenListener() {
    }
}
