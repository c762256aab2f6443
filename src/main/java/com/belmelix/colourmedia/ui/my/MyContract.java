package com.belmelix.colourmedia.ui.my;

/**
 * MVP contract of the "My" page. MyFragment is the view; it keeps the presenter it is given.
 */
public interface MyContract {

    interface View {
        void setPresenter(Presenter presenter);
    }

    interface Presenter {
    }
}
