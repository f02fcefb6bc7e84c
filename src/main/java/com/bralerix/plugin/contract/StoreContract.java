package com.bralerix.plugin.contract;

import com.bralerix.plugin.request.model.Item;

import java.util.List;

/**
 * The theme store screen and its presenter.
 */
public interface StoreContract {

    interface View {
        void setPresenter(Presenter presenter);

        /** One more page of themes, to append. */
        void onThemeLoaded(List<Item> themes);
    }

    interface Presenter {
        void start();

        void resume();

        /**
         * Asks for the next page. It arrives through View.onThemeLoaded.
         */
        void loadMore();
    }
}
