// Stand-in for the maker's UI SDK, which no registry serves: a presenter's lifecycle.
package com.common.ui.base.presenter;

public interface IPresenter {
    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();
}
